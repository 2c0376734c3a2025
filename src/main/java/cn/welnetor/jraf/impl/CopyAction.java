/*
 * Action that copies the selection of a text component, built by BaseAction from
 * ActionResources.BUNDLE with the key copy and bound to Ctrl+C.
 */
package cn.welnetor.jraf.impl;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.text.DefaultEditorKit;

/**
 * 负责文本组件的“复制”操作。
 */
public final class CopyAction extends BaseAction {

    private final static Action copyAction = new DefaultEditorKit.CopyAction();

    public CopyAction() {
        super(ActionResources.BUNDLE, ActionResources.class.getClassLoader(),
                "copy");
        putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_C,
                InputEvent.CTRL_DOWN_MASK));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Delegates to one shared DefaultEditorKit copy action, which finds the target text
        // component from the event.
        copyAction.actionPerformed(e);
    }

}
