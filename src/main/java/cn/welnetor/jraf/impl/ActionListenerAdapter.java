/*
 * Forwards every action event it receives to the owning dialog's onCancel, so its source behaves
 * as a cancel control.
 */
package cn.welnetor.jraf.impl;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ActionListenerAdapter implements ActionListener
{
	final BaseDialog owner;
	
	ActionListenerAdapter(BaseDialog dialog)
	{
		owner = dialog;
	}
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		owner.onCancel(evt);
	}
}
