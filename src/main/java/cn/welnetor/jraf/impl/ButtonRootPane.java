/*
 * Root pane that remembers its default button and asks focus for it. It keeps one parent component
 * listener attached while a button is set, and removes it when the button is cleared.
 */
package cn.welnetor.jraf.impl;

import java.awt.event.ComponentAdapter;

import javax.swing.JButton;
import javax.swing.JRootPane;

public final class ButtonRootPane extends JRootPane {
	JButton defaultButton;
	final ComponentAdapter parentListener = new FocusOnShowListener(this);

	public void updateDefaultButton(JButton newDefaultButton) {
		if (this.defaultButton != newDefaultButton) {
			this.defaultButton = newDefaultButton;
			if (newDefaultButton != null) {
				newDefaultButton.requestFocusInWindow();
				getParent().removeComponentListener(parentListener);	// 只挂一份
				getParent().addComponentListener(parentListener);
			} else {
				getParent().removeComponentListener(parentListener);
			}
		}
		// Runs on every call, including a repeat of the same button.
		super.setDefaultButton(newDefaultButton);
	}
}
