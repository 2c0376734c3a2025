package cn.welnetor.jraf.impl;

import java.io.Serializable;

/**
 * This class extracts a mnemonic from text and makes it available to the UI.
 */
public final class MnemonicText implements Serializable
{
	/**
     * The character that represents the mnemonic.
     *
     * <p>This is <code>'\0'</code> if none is set.
     *
     * @serial
     */
    private final char mnemonicChar;

    /**
     * The text to be displayed in the UI.
     *
     * @serial
     */
    private final String text;

    /**
     * The index within <code>text</code> of the mnemonic, or <code>-1</code>.
     *
     * @serial
     */
    private final int mnemonicIndex;

    /**
     * Is this an HTML string?
     */
    final boolean html;

    /**
     * The shared buffer used for optimizing creation of mnemonic strings.
     */
    private static final StringBuffer sharedBuffer = new StringBuffer();

    private static final String HTML_TAG = "<html>";
    private static final int HTML_TAG_LENGTH = HTML_TAG.length();

    /**
     * Creates a mnemonic object based on the given string.
     *
     * <p>The string is parsed for ampersands.  The character following the
     * first single ampersand is taken as the mnemonic.  If the ampersand is the
     * last character, it is dropped.  Two contiguous ampersands are
     * written as one literal ampersand.
     *
     * @param mnemonic The mnemonic string to be parsed.
     */
    public MnemonicText(final String mnemonic)
	{
        // The index within the final text for the mnemonic.
        int myIndex = -1;

        // The mnemonic character.
        char myChar = '\0';

        synchronized(sharedBuffer) {
            sharedBuffer.setLength(0);
            sharedBuffer.ensureCapacity(mnemonic.length());

            for (int iter = 0, length = mnemonic.length(); iter < length; iter++) {
                char character = mnemonic.charAt(iter);
                if (character == '&') {
                    iter++;
                    if (iter >= length) {
                        // The ampersand was the last character in the string.
                        break;
                    }
                    character = mnemonic.charAt(iter);
                    if (character == '&') {
                        // If the character is another ampersand, then the
                        // ampersand is being escaped, so it gets printed
                        // out.
                    }
                    else {
                        if (myIndex == -1) {
                            // A mnemonic is found for the first time.
                            myIndex = sharedBuffer.length();
                            myChar = character;
                        }
                    }
                }
                sharedBuffer.append(character);
            }

            // If the final text isn't the same as the mnemonic, the lengths
            // won't be equivalent.
            if (sharedBuffer.length() != mnemonic.length()) {
                this.text = sharedBuffer.toString();
            }
            else {
                this.text = mnemonic;
            }
        }

        // Assign the calculated state.
        this.mnemonicIndex = myIndex;
        this.mnemonicChar = myChar;

        String trimmedString = mnemonic.trim();
        this.html =
            trimmedString.substring(0, Math.min(HTML_TAG_LENGTH, trimmedString.length())).equalsIgnoreCase(HTML_TAG);
    }

    /**
     * Get the text to be displayed in the UI.
     *
     * @return The text to be displayed in the UI.
     */
    public String getText()
    {
        return this.text;
    }

    /**
     * Get the index within the text of the mnemonic character.
     *
     * <p>If none exists, <code>-1</code> is returned.
     *
     * @return The index within the text of the mnemonic character.
     */
    public int getMnemonicIndex()
    {
        return this.mnemonicIndex;
    }

    /**
     * Get the mnemonic character.
     *
     * <p>If none exists, <code>'\0'</code> is returned.
     *
     * @return The mnemonic character.
     */
    public char getMnemonicChar()
    {
        return this.mnemonicChar;
    }

    /**
     * Is the text html format ?
     *
     * @return true if html
     */
    public final boolean isHtml()
    {
        return html;
    }
}
