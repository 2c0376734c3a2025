package cn.welnetor.jraf.impl;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JRadioButton;

/**
 * 扩展JRadioButton使Control组件支持Mnemonic
 * <p>Description: 单选按钮</p>
 */
public final class MnemonicRadioButton extends JRadioButton {
    
    /**
     * 无参数构造函数
     */
    public MnemonicRadioButton() {
        super();
    }

    /**
     * 构造函数, 加载图标
     * @param icon Icon
     */
    public MnemonicRadioButton(Icon icon) {
        super(icon);
    }

    /**
     * 构造函数, 加载Action
     * @param action Action
     */
    public MnemonicRadioButton(Action action) {
        super(action);
    }

    /**
     * 构造函数, 加载图标和是否选中状态
     * @param icon Icon
     * @param selected boolean
     */
    public MnemonicRadioButton(Icon icon, boolean selected) {
        super(icon, selected);
    }
   
    
    /**
     * 构造函数, 加载文本
     * @param text String
     */
    public MnemonicRadioButton(String text) {
        super(text);
    }
    
    /**
     * 构造函数, 加载文本和是否选中状态
     * @param text String
     * @param selected boolean
     */
    public MnemonicRadioButton(String text, boolean selected) {
        super(text, selected);        
    }
    
    /**
     * 构造函数, 加载文本和图标
     * @param text String
     * @param icon Icon
     */
    public MnemonicRadioButton(String text, Icon icon) {
        super(text, icon);        
    }

    /**
     * 构造函数, 加载文本、图标和是否选中状态
     * @param text String
     * @param icon Icon
     * @param selected boolean
     */
    public MnemonicRadioButton(String text, Icon icon, boolean selected) {
        super(text, icon, selected);        
    }
    
    /**
     * 重写设置Text方法,该方法会重置Mnemonic元素. 
     * @param text String
     */
    @Override
    public void setText(String text) {
        if (text == null) { super.setText(null); return; }
        MnemonicText labeledMnemonic = new MnemonicText(text);
        text = labeledMnemonic.getText();
        super.setText(text);
        
        if (labeledMnemonic.getMnemonicIndex() >= 0) {
            setMnemonic(labeledMnemonic.getMnemonicChar());
            if (!labeledMnemonic.html) {
                setDisplayedMnemonicIndex(labeledMnemonic.getMnemonicIndex());
            }
        }
    }
}
