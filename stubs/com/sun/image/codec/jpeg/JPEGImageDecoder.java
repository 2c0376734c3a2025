/*
 * Stand-in for the JDK's old com.sun.image.codec.jpeg.JPEGImageDecoder (removed from the JDK);
 * only the member jcaptcha 1.0 (ImageCaptcha) calls. See JPEGCodec.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;

public interface JPEGImageDecoder {

    BufferedImage decodeAsBufferedImage() throws IOException, ImageFormatException;
}
