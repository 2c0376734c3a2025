/*
 * Supplies plain Arial fonts in a random size for captcha image rendering, with the size range
 * fixed at construction.
 */
package cn.welnetor.jraf.web;

import com.octo.captcha.component.image.fontgenerator.FontGenerator;

import java.awt.Font;
import java.util.Random;

public final class DefaultFontGenerator implements FontGenerator {

    private int minFontSize = 10;

    private int maxFontSize = 14;

    Random random = new Random();

    /**
     * A null minimum keeps 10. A maximum that is null or below the minimum becomes the larger of
     * 14 and min + 1; e.g. (20, null) gives 20 and 21, and (null, 8) gives 10 and 14.
     */
    DefaultFontGenerator(Integer minFontSize, Integer maxFontSize) {
        this.minFontSize = (minFontSize != null) ? minFontSize.intValue() : this.minFontSize;
        this.maxFontSize = (maxFontSize != null) && (maxFontSize.intValue() >= this.minFontSize) ? maxFontSize
                .intValue() : Math.max(this.maxFontSize, this.minFontSize + 1);
    }

    public int getMinFontSize() {
        return minFontSize;
    }

    public int getMaxFontSize() {
        return maxFontSize;
    }

    /**
     * Get the generated font
     * 
     * @return The font to write the word
     */
    public Font getFont() {
        // The shift is drawn from 0 to max - min - 1, so sizes run from min to max - 1, e.g. 10 to
        // 13 for the defaults. Equal bounds skip nextInt, which rejects zero.
        int shift = 0;

        if ((getMaxFontSize() - getMinFontSize()) != 0) {
            shift = Math.abs(random.nextInt(getMaxFontSize() - getMinFontSize()));
        }

        return new Font("Arial", Font.PLAIN, (getMinFontSize() + shift));
    }
}
