package cn.welnetor.jraf.impl;

import javax.swing.JMenu;

public class ActionResources extends JMenu {
	static final String menuClassName = "de/schlichtherle/swing/EditMenu".replace('/', '.');
	static final String BUNDLE = menuClassName, bundleName = menuClassName;
	
	
	public ActionResources() {
		super(new PasteAction());
		add(new CutAction());
		add(new CopyAction());
		add(new PasteAction2());
	}
}
