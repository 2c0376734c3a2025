/*
 * When the component it listens to is shown, gives keyboard focus to the owning pane's default
 * button, if one is set.
 */
package cn.welnetor.jraf.impl;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class FocusOnShowListener extends ComponentAdapter
{
	final ButtonRootPane owner;
	
	FocusOnShowListener(ButtonRootPane root)
	{
		owner = root;
	}
	@Override
	public void componentShown(ComponentEvent e)
	{
		if(null != owner.defaultButton)
		{
			owner.defaultButton.requestFocusInWindow();
		}
	}
}
