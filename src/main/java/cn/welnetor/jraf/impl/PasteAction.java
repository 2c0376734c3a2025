/*
 * Swing action that pastes into the text component through one shared
 * DefaultEditorKit.PasteAction, with its texts from the "paste" resource key and Ctrl+V as
 * accelerator.
 */
package cn.welnetor.jraf.impl;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.text.DefaultEditorKit;

/**
 * 负责文本组件的“粘贴”操作。
 */
public final class PasteAction extends BaseAction {

    /**
     * Static, so all instances share one delegate; it finds the target text component from each
     * event itself.
     */
    private final static Action pasteAction = new DefaultEditorKit.PasteAction();

    public PasteAction() {
        super(ActionResources.BUNDLE, ActionResources.class.getClassLoader(), "paste");
        putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_V,
                InputEvent.CTRL_DOWN_MASK));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        pasteAction.actionPerformed(e);
    }
}
