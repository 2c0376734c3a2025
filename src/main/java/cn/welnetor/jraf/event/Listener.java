/*
 * Base class for event listeners: subclasses implement fire, while addEventProp registers Events
 * keyed by name, a dash and type, keeping the first Event for each key and ignoring later
 * duplicates.
 */
package cn.welnetor.jraf.event;

import java.util.Collection;
import java.util.HashMap;

public abstract class Listener {

	private HashMap events = new HashMap();
	
	public abstract void fire(Event evt, Object src) throws Exception;
	
	public void addEventProp(Event evt){
		String key = evt.getName()+ "-" + evt.getType();
		if (!events.containsKey(key)){
			events.put(key, evt);
		}
	}
	
	public Collection getEvents(){
		return events.values();
	}
	
	public Event getEventProp(String name, String type){
		return (Event)events.get(name+"-"+type);
	}
}
