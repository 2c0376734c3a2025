/*
 * Keeps a static table of event listeners and calls them when an event is fired. The listeners
 * come from events-cfg.xml under the home path, from each SystemConfig's events section and from
 * run-time subscriptions. Each public entry point first calls reloadIfModified, which rebuilds the
 * table when the file's modification time advances and then re-registers the recorded
 * subscriptions. fire delivers an event to its exact name and to wildcard scopes derived from that
 * name, running each listener directly or through the DaemonTimer.
 */
package cn.welnetor.jraf.impl;

import cn.welnetor.jraf.conf.SystemConfig;
import cn.welnetor.jraf.event.Event;
import cn.welnetor.jraf.event.Listener;
import cn.welnetor.jraf.util.ConfigDocument;
import cn.welnetor.jraf.util.FileUtil;
import cn.welnetor.jraf.util.JDomUtil;
import cn.welnetor.jraf.util.StringUtil;
import cn.welnetor.jraf.web.DaemonTimer;

import java.io.File;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;

/**
 * 
 * 事件派发器，从配置中载入Listener，并把事件派发给侦听该事件的Listener。
 * Listeners are registered under the key "name-type" of the Event; firing an event
 * executes the fire method of each attached Listener, either directly or,
 * for asynchronous events, through the DaemonTimer.
 * 
 *
 */
public final class EventDispatcher {
	/**
	 * configPath表示事件配置文件的路径
	 */
	private static String configPath = FileUtil.getHomePath() + "events-cfg.xml";
	
	/**
	 * configModified表示最近一次更改的时间，如果当前的更改时间大于该时间，对应的配置将被重新载入。
	 */
	private static long configModified = -1;
	/**
	 * Maps keys of the form name + "-" + type to a Vector of distinct listeners; wildcard names
	 * such as "admin.*" use the same form.
	 */
	private static Hashtable listeners = new Hashtable();
	/** subscribe订阅的事件和Listener（Object[]{Event, Listener}），重新载入配置后再次注册 */
	private static Vector subscriptions = new Vector();

	
	/**
	 * if config file changed, reset config.
	 */
	private static final synchronized void reloadIfModified() {
		try {
			// File.lastModified returns 0 for a missing file and configModified starts at -1, so
			// the first call loads once even when the file is absent.
			long modified = (new File(configPath)).lastModified();
			if (modified > configModified) {
				configModified = modified;
				loadConfig();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}		

	/**
	 * 载入配置信息，这里的配置包括configPath所指的配置文件和SystemConfig
	 * 所指定的事件对应配置。其中configPath位于FileUtil.getHomePath()之下。
	 */
	private final static synchronized void loadConfig() {
		// Clearing first drops listeners that left the configuration; the subscription loop below
		// puts back the ones added through subscribe.
		listeners.clear();
		Document doc = JDomUtil.getDocumentByFile(configPath);
		//file configPath contains listeners
		if (null != doc) {
			loadListeners(doc.getRootElement());
		}
		//system config contains listeners
		Collection cf = ConfigDocument.getSysMap().values();
		Iterator it = cf.iterator();
		while (it.hasNext()) {
			SystemConfig sc = (SystemConfig)it.next();
			loadListeners(sc.getEventsConfig());
		}
		for (int i=0; i<subscriptions.size(); i++) {
			Object[] sub = (Object[])subscriptions.get(i);
			register((Event)sub[0], (Listener)sub[1]);
		}
	}

	/**
	 * 根据配置文件构造Listener和Event，并且设置事件侦听关系。
	 */
	private final static void loadListeners(Element root) {
		if (null == root) {
			return;
		}
		// Expects Listener elements with a class attribute and Event children carrying name, type
		// and async. A class that cannot be loaded or instantiated is printed and skipped without
		// stopping the rest.
		List listChildren = root.getChildren("Listener");
		for (int i=0; i<listChildren.size(); i++) {
			Element Listener = (Element)listChildren.get(i);
			String lClass = Listener.getAttributeValue("class");
			try {
				Listener listener =
					(Listener)(Class.forName(lClass)).newInstance();
				List listEvents = Listener.getChildren("Event");
				for (int j=0; j<listEvents.size(); j++) {
					Element eEvent = (Element)listEvents.get(j);
					String type = eEvent.getAttributeValue("type");
					String name = eEvent.getAttributeValue("name");
					// Only the exact string "true" makes an event asynchronous, so a missing
					// attribute means synchronous.
					String async = eEvent.getAttributeValue("async");
					Event event = new Event(name, type);
					//处理异步问题.
					event.setAsync("true".equals(async));
					register(event, listener);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}	

	/**
	 * get Vector of listeners registered under the given key,
	 * creating an empty one if none exists yet.
	 */
	private final static Vector getListenerList(Hashtable pool, Object scopeId) {
		Vector vlisteners = null;
		// A missing key gets an empty Vector stored in the table, so lookups made by dispatch or
		// unsubscribe also add entries.
		if (pool.containsKey(scopeId)) {
			vlisteners = (Vector)pool.get(scopeId);
		}
		else {
			vlisteners = new Vector();
			pool.put(scopeId, vlisteners);
		}
		return vlisteners;
	}

	/**
	 * 为一个Listener添加一个Event，用于事件侦听。
	 */
	private final static void register(Event event, Listener listener) {
		// Events without a name are ignored. The listener is added once per key, but addEventProp
		// still records each event on it, and dispatch later consults that record for the async
		// flag.
		if (null == listener || null == event || StringUtil.isEmpty(event.getName())) {
			return;
		}
		Vector list =
			getListenerList(listeners, event.getName() + "-" + event.getType());
		if (!list.contains(listener)) {
			list.add(listener);
		}
		listener.addEventProp(event);
	}

	/**
	 * 订阅一个事件
	 */
	public static void subscribe(Event event, Listener listener) {
		reloadIfModified();
		register(event, listener);
		// Keeping the pair lets this registration survive later reloads of the configuration.
		subscriptions.add(new Object[] {event, listener});
	}

	/**
	 * 退订一个Listener
	 */
	public static void unsubscribe(Listener listener) {
		reloadIfModified();
		Collection events = listener.getEvents();
		Iterator it = events.iterator();
		while(it.hasNext()) {
			Event evt = (Event)it.next();
			getListenerList(listeners,
				evt.getName() + "-" + evt.getType()).remove(listener);
		}
		// Walking backwards keeps the indexes valid while removing, and matching is by identity.
		for (int i=subscriptions.size()-1; i>=0; i--) {
			if (((Object[])subscriptions.get(i))[1] == listener) {
				subscriptions.remove(i);
			}
		}
	}

	/**
	 * fire an event.
	 * @throws Exception
	 */
	public static void fire(Event event, Object source) throws Exception {
        reloadIfModified();

		String eventName = event.getName();
		dispatch(eventName, event, source);

		String path = null;
		String app = null;
		// Wildcard scopes need at least two dots. Example: "admin.user.save" also reaches
		// "admin.user.*" and "admin.*", while "admin.save" or ".x.y" reach only the exact name.
		int i = eventName.indexOf('.');
		if (0 < i) {
			path = eventName.substring(0, i);
			int j = eventName.indexOf('.', i+1);
			if (0 < j) {
				app = eventName.substring(i+1, j);
			}
		}
		if (null != app) {
			//sub event
			dispatch(path + "." + app + ".*", event, source);
			//path event
			dispatch(path + ".*", event, source);
		}
	}

	private final static void dispatch(String scopeId, Event event, Object source) throws Exception {
		Vector list =
			getListenerList(listeners, scopeId + "-" + event.getType());
		for (int i=0; i<list.size(); i++) {
			Listener listener = (Listener)list.get(i);
			// The listener's registration for this scope and type decides how it runs. Async ones
			// are wrapped in an AsyncEventTask and scheduled on the DaemonTimer with a 10000
			// delay; sync ones run here, and any exception they throw ends the loop and leaves
			// fire.
			if (listener.getEventProp(scopeId, event.getType()).isAsync()) {
				AsyncEventTask ae = new AsyncEventTask(listener, event, source);
				DaemonTimer.getInstance().schedule(ae, 10000L);
			}
			else {
				listener.fire(event, source);
			}
		}
	}

}
