/*
 * Swing cut command configured from the "cut" key of ActionResources.BUNDLE and bound to Ctrl+X.
 * It delegates to one shared DefaultEditorKit.CutAction, which cuts from the focused text
 * component.
 */
package cn.welnetor.jraf.impl;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.text.DefaultEditorKit;

public final class CutAction extends BaseAction
{
	private static final Action cutAction = new DefaultEditorKit.CutAction();
	
	public CutAction()
	{
		super(ActionResources.BUNDLE, ActionResources.class.getClassLoader(), "cut");
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK));
	}

	@Override
	public void actionPerformed(ActionEvent evt)
	{
		cutAction.actionPerformed(evt);
	}
}
