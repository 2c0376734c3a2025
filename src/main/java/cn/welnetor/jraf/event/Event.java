package cn.welnetor.jraf.event;

public final class Event {
	
	private String name;
	private String type;
	private Object source;
	private boolean async = false;

	public Event(String name, String evtType){
		this(name, evtType, null);
	}
	
	public Event(String name, String evtType, Object source){
		this.name = name;
		this.type = evtType;
		this.source = source;
	}
	/**
	 * get the name of Event
	 */
	public String getName(){
		return name;
	}
	/**
	 * get the source of Event
	 */
	public Object getSource(){
		return source;
	}
	/**
	 * get the type of Event
	 */
	public String getType(){
		return type;
	}
	/**
	 * set the async property of this Event
	 */
	public void setAsync(boolean async){
		this.async = async;
	}
	/**
	 * judge if the firing of this Event is excuted asynchronously
	 */
	public boolean isAsync(){
		return async;
	}
}
