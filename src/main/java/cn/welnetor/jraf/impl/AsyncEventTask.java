package cn.welnetor.jraf.impl;

import cn.welnetor.jraf.event.Event;
import cn.welnetor.jraf.event.Listener;

import java.util.TimerTask;

/**
 * 异步事件任务：由 DaemonTimer 执行 Listener 的 fire。
 */
public class AsyncEventTask extends TimerTask {

	private Listener listener;
	private Event event;
	private Object source;

	public AsyncEventTask(Listener listener, Event event, Object source) {
		this.listener = listener;
		this.event = event;
		this.source = source;
	}

	public void run() {
		try {
			listener.fire(event, source);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
