/*
 * Serializable value holding a screen name, an optional sub-name and a parameter map, whose
 * entries getParameter reads as ScreenParameter values.
 */
package cn.welnetor.jraf.impl;

import java.io.Serializable;
import java.util.HashMap;

public final class Screen implements Serializable {
	public static final String CURRENT_SCREEN_KEY = "CURRENT_SCREEN";
	
	private String name = null;
	
	private String subName = null;
	
	private HashMap parameters;

	/**
	 * The sub-name stays null with this constructor.
	 */
	public Screen(String name, HashMap parameters) {
		this.name = name;
		this.parameters = parameters;
	}
	
	public Screen(String name, String subname, HashMap parameters) {
		this.name = name;
		this.subName = subname;
		this.parameters = parameters;
	}

	public String getName() {
		return name;
	}
	
	public String getSubName() {
		return subName;
	}

	public HashMap getParameters() {
		return parameters;
	}

	public ScreenParameter getParameter(String paramName) {
		// Returns null for an absent name; a stored value of another type raises
		// ClassCastException.
		return (ScreenParameter) parameters.get(paramName);
	}
	
	@Override
	public String toString() {
		// subName is left out of the text.
		StringBuffer buf = new StringBuffer("[Screen: name=");
		buf.append(name);
		buf.append(", parameters=");
		buf.append(parameters);
		buf.append("]");
		
		return buf.toString();
	}
}
