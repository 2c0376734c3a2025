package cn.welnetor.jraf.impl;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.border.Border;

/**
 *
 * Information of <code>Font</code>s and <code>Border</code>s
 *
 */
public final class Fonts {

    /** Creates a new instance of Fonts */
    protected Fonts() {
    }

    /** Default <code>Font</code> (read-only) */
    public static final Font defaultFont = new JLabel("").getFont();

    /** Default font style */
    public static final int defaultFontStyle = defaultFont.getStyle();

    /** Default font size */
    public static final int defaultFontSize = defaultFont.getSize();

    /** Bold font */
    public static final Font boldFont = defaultFont.deriveFont(Font.BOLD);

    /** Monospaced font */
    public static final Font monospacedFont =
            new Font(Font.MONOSPACED, Font.PLAIN, defaultFontSize);

    /** Monospaced bold font */
    public static final Font monospacedBoldFont =
            new Font(Font.MONOSPACED, Font.BOLD, defaultFontSize);

    /** Empty <code>Border</code> */
    public static final Border emptyBorder = BorderFactory.createEmptyBorder();

    /** Default <code>Border</code> */
    public static final Border defaultBorder = DefaultBorders.createDefaultBorder();
}
