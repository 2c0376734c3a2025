/*
 * Listener told through a DataEvent when the screen changes.
 */
package cn.welnetor.jraf.impl;

import java.util.EventListener;

public interface ScreenListener extends EventListener {
	void onScreenChanged(DataEvent evt);
}
