package cn.welnetor.jraf.impl;

import javax.swing.JMenu;

public class ActionResources extends JMenu {
	static final String BUNDLE = "de/schlichtherle/swing/EditMenu".replace('/', '.');
	
	
	public ActionResources() {
		super(new EditMenuAction());
		add(new CutAction());
		add(new CopyAction());
		add(new PasteAction());
	}
}
