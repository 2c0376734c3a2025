/*
 * Stand-in for the JDK's old com.sun.image.codec.jpeg.JPEGCodec (removed from the JDK),
 * which CaptchaService and jcaptcha 1.0 (ImageCaptcha) call. Only the called members,
 * backed by javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Backs the JPEG encoder and decoder with javax.imageio; unlike the JDK codec, decoding accepts
 * any format ImageIO can read.
 */
public class JPEGCodec {

    public static JPEGImageEncoder createJPEGEncoder(final OutputStream dest) {
        return new JPEGImageEncoder() {
            public void encode(BufferedImage bi) throws IOException, ImageFormatException {
                if (!ImageIO.write(bi, "jpeg", dest)) {
                    throw new ImageFormatException("no JPEG writer for this image");
                }
            }
        };
    }

    public static JPEGImageDecoder createJPEGDecoder(final InputStream src) {
        return new JPEGImageDecoder() {
            public BufferedImage decodeAsBufferedImage() throws IOException, ImageFormatException {
                BufferedImage bi = ImageIO.read(src);
                if (bi == null) {
                    throw new ImageFormatException("not a JPEG image");
                }
                return bi;
            }
        };
    }
}
