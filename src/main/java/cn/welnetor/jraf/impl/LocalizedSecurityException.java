package cn.welnetor.jraf.impl;

import java.security.GeneralSecurityException;

public final class LocalizedSecurityException extends GeneralSecurityException
{
    /**
     * Creates a security exception, with an explanation and a key for a
     * localized-message. The localized-message will be retrieved when
     * required by reference to the key.
     *
     * @param messageText the text for the exception;
     * @param resourceKey key into a localization resource bundle.
     */
    public LocalizedSecurityException ( String messageText, String resourceKey )
    {
        super ( messageText );
        this.resourceKey = resourceKey;
    }
    @Override
    public String getLocalizedMessage()
    {
        return MessageFormatter.localize ( super.getMessage (), resourceKey );
    }

    private String resourceKey;
}
