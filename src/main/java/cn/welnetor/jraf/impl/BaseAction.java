package cn.welnetor.jraf.impl;

import java.net.URL;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

/**
 * 从资源包读取名称（<code>&amp;</code>标记助记符）、提示和小图标的Action。
 */
public abstract class BaseAction extends AbstractAction {

    protected BaseAction(String bundle, ClassLoader loader, String keyPrefix) {
        ResourceBundle resources = ResourceBundle.getBundle(bundle, Locale.getDefault(), loader);
        MnemonicText name = new MnemonicText(resources.getString(keyPrefix));
        putValue(NAME, name.getText());
        if (name.getMnemonicIndex() >= 0) {
            putValue(MNEMONIC_KEY, Integer.valueOf(Character.toUpperCase(name.getMnemonicChar())));
            putValue(DISPLAYED_MNEMONIC_INDEX_KEY, Integer.valueOf(name.getMnemonicIndex()));
        }
        if (resources.containsKey(keyPrefix + ".shortDescription"))
            putValue(SHORT_DESCRIPTION, resources.getString(keyPrefix + ".shortDescription"));
        URL icon = resources.containsKey(keyPrefix + ".smallIcon")
                ? loader.getResource(resources.getString(keyPrefix + ".smallIcon")) : null;
        if (icon != null)
            putValue(SMALL_ICON, new ImageIcon(icon));
    }
}
