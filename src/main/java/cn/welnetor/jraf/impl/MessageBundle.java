package cn.welnetor.jraf.impl;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/** 许可证向导（UninstallPanel）的文本：truelicense-swing 的 wizard 资源包。 */
final class MessageBundle {

    private static final ResourceBundle bundle =
            ResourceBundle.getBundle("de.schlichtherle.license.wizard.Resources");

    static String getString(String key) {
        return bundle.getString(key);
    }

    static String format(String key, Object[] args) {
        return MessageFormat.format(getString(key), args);
    }
}
