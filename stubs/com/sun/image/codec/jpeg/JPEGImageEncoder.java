/*
 * Stand-in for the JDK's old com.sun.image.codec.jpeg.JPEGImageEncoder (removed from the JDK);
 * only the member CaptchaService and jcaptcha 1.0 call. See JPEGCodec.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;

public interface JPEGImageEncoder {

    void encode(BufferedImage bi) throws IOException, ImageFormatException;
}
