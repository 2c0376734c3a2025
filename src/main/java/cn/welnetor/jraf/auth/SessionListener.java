/*
 * Links an online user's session to the manager. When the listener object is unbound from an HTTP
 * session, its session id is taken off the user, and once no session ids remain the user is
 * removed from the manager. Bind and unbind events are printed, with the time the listener stayed
 * bound.
 */
package cn.welnetor.jraf.auth;

import java.util.Date;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

public final class SessionListener implements HttpSessionBindingListener {
	public static String SESSION_LISTENER = "JrAf.SessionBinding";

	private String userid = null;
	private String sessionId = null;
	private long bindTime = 0;

	public SessionListener(String userid, String sessionId) {
		this.userid = userid;
		this.sessionId = sessionId;
	}

	public void valueBound(HttpSessionBindingEvent event) {
		bindTime = (new Date()).getTime();
		System.out.println("OnlineUserSessionBound:userid=" + userid
				+ ",sessionId=" + sessionId + ",now="
				+ (new Date()).getTime());
	}

	public void valueUnbound(HttpSessionBindingEvent event) {
		System.out.println("OnlineUserSessionTimeOut:userid=" + userid
				+ ",sessionId=" + sessionId + ",durtime="
				+ ((new Date()).getTime() - bindTime));
		OnlineUserManager onlineUserManager = OnlineUserManager
				.getInstance();
		// This lookup also refreshes the user's last request time.
		OnlineUser onlineUser = onlineUserManager.getOnlineUser(userid);
		if ((null != onlineUser) && (0 == onlineUser.removeSessionId(sessionId))) {
			onlineUserManager.setOnlineUser(userid, null);
		}
	}
}
