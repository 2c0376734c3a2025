package cn.welnetor.jraf.impl;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 *
 * A <code>JLabel</code> that has a mnemonic key.
 *
 */
public final class MnemonicLabel extends JLabel {

    /**
     * Creates a <code>MnemonicLabel</code> instance with
     * the specified text, <code>Icon</code>, and
     * horizontal alignment.
     *
     * @param text the text of the label
     * @param icon the image to display
     * @param horizontalAlignment horizontal alignment of the label's contents
     *
     * @see #setHorizontalAlignment
     */
    public MnemonicLabel(final String text, final Icon icon, final int horizontalAlignment) {
        super(text, icon, horizontalAlignment);
    }

    /**
     * Creates a <code>MnemonicLabel</code> instance with
     * the specified text and horizontal alignment.
     *
     * @param text the text of the label
     * @param horizontalAlignment horizontal alignment of the label's contents
     *
     * @see #setHorizontalAlignment
     */
    public MnemonicLabel(final String text, final int horizontalAlignment) {
        super(text, horizontalAlignment);
    }

    /**
     * Creates a <code>MnemonicLabel</code> instance with
     * the specified text.
     *
     * @param text the text of the label
     */
    public MnemonicLabel(final String text) {
        super(text);
    }

    /**
     * Creates a <code>MnemonicLabel</code> instance with the specified image
     * and horizontal alignment.
     *
     * @param icon the image to display
     * @param horizontalAlignment horizontal alignment of the label's contents
     *
     * @see #setHorizontalAlignment
     */
    public MnemonicLabel(final Icon icon, final int horizontalAlignment) {
        super(icon, horizontalAlignment);
    }

    /**
     * Creates a <code>MnemonicLabel</code> instance with the specified image.
     *
     * @param icon the image to display
     */
    public MnemonicLabel(final Icon icon) {
        super(icon);
    }

    /**
     * Creates a <code>MnemonicLabel</code> instance with
     * no image and with an empty string for the title.
     */
    public MnemonicLabel() {
    }

    @Override
    public void setText(String text) {
        if (text == null) { super.setText(null); return; }
        final MnemonicText mnemonicText = new MnemonicText(text);
        text = mnemonicText.getText();
        super.setText(text);
        if (mnemonicText.getMnemonicIndex() >= 0) {
            setDisplayedMnemonic(mnemonicText.getMnemonicChar());
            if (!mnemonicText.html) {
                setDisplayedMnemonicIndex(mnemonicText.getMnemonicIndex());
            }
        }
    }
}
