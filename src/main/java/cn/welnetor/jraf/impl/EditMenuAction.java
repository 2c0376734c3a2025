package cn.welnetor.jraf.impl;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public final class EditMenuAction extends BaseAction {
  public EditMenuAction() {
    super(ActionResources.BUNDLE,
          ActionResources.class.getClassLoader(),
          "editMenu");
    putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK));
  }

  public void actionPerformed(ActionEvent e) {
  }
}
