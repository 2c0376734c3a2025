/*
 * Stand-in for the JDK's old com.sun.image.codec.jpeg.ImageFormatException (removed from the JDK);
 * jcaptcha 1.0 (ImageCaptcha) catches it. See JPEGCodec.
 */
package com.sun.image.codec.jpeg;

public class ImageFormatException extends RuntimeException {
    private static final long serialVersionUID = 0;

    public ImageFormatException(String s) {
        super(s);
    }
}
