/*
 * A single JCaptcha image engine makes 60 by 25 pixel pictures of four-character words.
 * writeCaptchaImage takes the next captcha, stores it in the session under "validateCaptcha" and
 * writes it as a JPEG. validateCaptchaResponse checks a typed answer against that stored captcha
 * and then removes it, so each captcha can be checked only once. The factories made in
 * buildInitialFactories decide the text colour and placement of each image.
 */
package cn.welnetor.jraf.web;

import com.octo.captcha.component.image.backgroundgenerator.BackgroundGenerator;
import com.octo.captcha.component.image.backgroundgenerator.UniColorBackgroundGenerator;
import com.octo.captcha.component.image.fontgenerator.FontGenerator;
import com.octo.captcha.component.image.textpaster.RandomTextPaster;
import com.octo.captcha.component.image.textpaster.SimpleTextPaster;
import com.octo.captcha.component.image.textpaster.TextPaster;
import com.octo.captcha.component.image.wordtoimage.ComposedWordToImage;
import com.octo.captcha.component.word.wordgenerator.RandomWordGenerator;
import com.octo.captcha.engine.image.ListImageCaptchaEngine;
import com.octo.captcha.image.ImageCaptcha;
import com.octo.captcha.image.gimpy.GimpyFactory;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class CaptchaService extends ListImageCaptchaEngine {

    /**
     * The digit set leaves out 0.
     */
    private static final String DIGITS = "123456789";

    private static final String UPPERCASE_LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ";

    private static final String LOWERCASE_LETTERS = "abcdefghjklmnpqrstuvwxyz";

    /**
     * The minimum and maximum are both 4, so every word has exactly four characters.
     */
    private static final Integer minWordLength = new Integer(4);

    private static final Integer maxWordLength = new Integer(4);

    private static final Integer backgroundWidth = new Integer(60);

    private static final Integer backgroundHeight = new Integer(25);

    private static final Integer fontMinSize = new Integer(14);

    private static final Integer fontMaxSize = new Integer(16);

    private ArrayList textPasters;

    private ArrayList backgroundGenerators;

    private ArrayList fontGenerators;

    /**
     * The single engine is built when the class is initialised, and getInstance returns it.
     */
    private static CaptchaService INSTANCE = new CaptchaService();

    private CaptchaService() {
        super();
    }

    public static CaptchaService getInstance() {
        return INSTANCE;
    }

    protected void buildInitialFactories() {
        textPasters = new ArrayList();
        backgroundGenerators = new ArrayList();
        fontGenerators = new ArrayList();
        // Four text pasters: simple or random placement, each in green or red.
        textPasters.add(new SimpleTextPaster(minWordLength, maxWordLength,
                Color.GREEN));
        textPasters.add(new RandomTextPaster(minWordLength, maxWordLength,
                Color.GREEN));
        textPasters.add(new SimpleTextPaster(minWordLength, maxWordLength,
                Color.RED));
        textPasters.add(new RandomTextPaster(minWordLength, maxWordLength,
                Color.RED));
        backgroundGenerators.add(new UniColorBackgroundGenerator(
                backgroundWidth, backgroundHeight));
        fontGenerators.add(new DefaultFontGenerator(fontMinSize, fontMaxSize));
        // Words are drawn only from the digit and upper-case sets. This is why
        // validateCaptchaResponse upper-cases the answer.
        RandomWordGenerator wgen = new RandomWordGenerator(DIGITS
                + UPPERCASE_LETTERS);
        // Builds one factory for each font, background and paster combination: 1 × 1 × 4 = 4
        // factories.
        for (Iterator i1 = fontGenerators.iterator(); i1.hasNext();) {
            FontGenerator fontGenerator = (FontGenerator) i1.next();
            for (Iterator i2 = backgroundGenerators.iterator(); i2.hasNext();) {
                BackgroundGenerator backgroundGenerator = (BackgroundGenerator) i2
                        .next();
                for (Iterator i3 = textPasters.iterator(); i3.hasNext();) {
                    TextPaster textPaster = (TextPaster) i3.next();
                    ComposedWordToImage wordtoimage = new ComposedWordToImage(
                            fontGenerator, backgroundGenerator, textPaster);
                    addFactory(new GimpyFactory(wgen, wordtoimage));
                }
            }
        }
    }

    public static void writeCaptchaImage(HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        ImageCaptcha captcha = INSTANCE.getNextImageCaptcha();
        BufferedImage bufferedImage = (BufferedImage) captcha.getChallenge();
        // If there is no image, it returns before touching the session or the response.
        if (bufferedImage == null) {
            return;
        }
        // The captcha is stored in the session before the image is sent, so a later validation in
        // the same session can find it. A newer image replaces the old one.
        request.getSession().setAttribute("validateCaptcha", captcha);
        OutputStream os = null;
        try {
            os = response.getOutputStream();
            response.setContentType("image/jpeg");
            JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(os);
            encoder.encode(bufferedImage);
            os.flush();
            os.close();
            // Setting the stream to null after closing it stops the finally block from closing it
            // a second time.
            os = null;
        } catch (IOException e) {
            // IO failures are passed on to the caller. In the finally block, only errors raised
            // while closing are ignored.
            throw e;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static boolean validateCaptchaResponse(String response,
            HttpServletRequest request) {
        ImageCaptcha captcha = (ImageCaptcha) request.getSession()
                .getAttribute("validateCaptcha");
        if (captcha == null) {
            return false;
        }
        // The answer must not be null. Upper-casing it lets a lower-case entry such as "ab3k"
        // match the word "AB3K".
        response = response.toUpperCase();
        boolean ret = captcha.validateResponse(response).booleanValue();
        // The captcha is removed after every check, right or wrong, so a second check finds no
        // captcha and returns false.
        request.getSession().removeAttribute("validateCaptcha");
        return ret;
    }
}
