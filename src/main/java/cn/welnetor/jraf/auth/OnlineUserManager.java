/*
 * Keeps the process-wide registry of online users keyed by userid, plus a random per-user key that
 * is reset when the calendar day changes. Each lookup through getOnlineUser also refreshes the
 * user's last request time, which is what the expiry sweep in cleanupExpiredUsers measures. That
 * sweep runs only when a user is added through setOnlineUser, and then at most once per cleanup
 * interval. The single instance is created eagerly and shared through getInstance.
 */
package cn.welnetor.jraf.auth;

import cn.welnetor.jraf.context.ApplicationContext;
import cn.welnetor.jraf.impl.SubSystemLoader;
import cn.welnetor.jraf.util.DatetimeUtil;
import cn.welnetor.jraf.util.StringUtil;

import java.security.SecureRandom;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public final class OnlineUserManager {
	/**
	 * Both values are in milliseconds: the sweep runs at most every 30 s, and by default users
	 * idle for more than 180 s are dropped.
	 */
	private static int cleanupInterval = 30000;
	private static int sessionDuration = 180000;
	private static OnlineUserManager instance = new OnlineUserManager();
	private Map onlineUsers = new Hashtable();
	private Map userKeys = new Hashtable();
	private long lastCleanupTime = 0;

	private static final String DEFAULT_KEY = "o0slky0o";
	private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
			+ "abcdefghijklmnopqrstuvwxyz";
	private static final SecureRandom RANDOM = new SecureRandom();
	/**
	 * The day as an int in yyyyMMdd form; when getUserKey sees a different value, it clears all
	 * keys.
	 */
	private int currentDate = 0;

	private OnlineUserManager() {
		currentDate = Integer.valueOf(DatetimeUtil.getNow("yyyyMMdd"))
				.intValue();
	}

	public static OnlineUserManager getInstance() {
		return instance;
	}

	public OnlineUser getOnlineUser(String userid) {
		if (StringUtil.isEmpty(userid)) {
			return null;
		}
		OnlineUser onlineUser = (OnlineUser) onlineUsers.get(userid);
		if (null != onlineUser) {
			onlineUser.getOnlineUserAction().updateLastRequestTime();
		}
		return onlineUser;
	}

	/**
	 * Takes the userid from the current request's session attribute. If that throws, it reads the
	 * userid child of the session node instead. If both fail, the id stays null and the result is
	 * null.
	 */
	public OnlineUser getCurrentUser() {
		String userid = null;
		try {
			userid = (String) ApplicationContext.getRequest().getSession()
					.getAttribute("userid");
		} catch (Exception e) {
			try {
				userid = ApplicationContext.getSessionNode().getChildText(
						"userid");
			} catch (Exception ex) {

			}
		}
		return getOnlineUser(userid);
	}

	public String getUserKey(String userid) {
		// 每天清空一次
		int intDate = Integer.valueOf(DatetimeUtil.getNow("yyyyMMdd"))
				.intValue();
		if (intDate != currentDate) {
			clearUserKeys();
			currentDate = intDate;
		}
		if (null == userid || "".equals(userid)) {
			return DEFAULT_KEY;
		}
		String key = (String) userKeys.get(userid);
		if (null == key) {
			// Draws eight characters from the 62-character alphabet with SecureRandom.
			key = randomString(8);
			putUserKey(userid, key);
		}
		return key;
	}

	/**
	 * A null user removes the entry. Otherwise expired users are swept first, and then the count
	 * before insertion is checked. If that check throws, the user is not stored and a
	 * RuntimeException carrying only the message is thrown. Replacing an existing entry goes
	 * through the same check.
	 */
	public synchronized void setOnlineUser(String userid, OnlineUser onlineUser) {
		if (StringUtil.isEmpty(userid)) {
			return;
		}
		if (null == onlineUser) {
			onlineUsers.remove(userid);
		} else {
			cleanupExpiredUsers();
			try {
				new SubSystemLoader().checkUserCount(onlineUsers.size(), null);
			} catch (Exception e) {
				throw new RuntimeException(e.getMessage());
			}
			onlineUsers.put(userid, onlineUser);
		}
	}

	public void setSessionDuration(int secondes) {
		// Values of 180 seconds or less are ignored, so the duration never falls below the
		// default; 600 becomes 600,000 ms.
		if (secondes > 180) {
			sessionDuration = secondes * 1000;
		}
	}

	public Collection getOnlineUsers() {
		return onlineUsers.values();
	}

	private static String randomString(int length) {
		int alphabetSize = ALPHABET.length();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length; i++) {
			sb.append(ALPHABET.charAt(RANDOM.nextInt(alphabetSize)));
		}
		return sb.toString();
	}

	private synchronized void putUserKey(String userid, String key) {
		userKeys.put(userid, key);
	}

	private synchronized void clearUserKeys() {
		userKeys.clear();
	}

	// drops users whose last request is older than the session duration, at most once per interval
	private synchronized void cleanupExpiredUsers() {
		long currentTimeMillis = System.currentTimeMillis();
		if (currentTimeMillis - lastCleanupTime < cleanupInterval) {
			return;
		}
		lastCleanupTime = currentTimeMillis;
		Timestamp now = DatetimeUtil.getNow();
		Iterator iterator = onlineUsers.values().iterator();
		while (iterator.hasNext()) {
			OnlineUserAction onlineUserAction = ((OnlineUser) iterator.next())
					.getOnlineUserAction();
			// With the defaults, a user last seen 200 s ago is removed (200,000 > 180,000);
			// removing through the values iterator deletes the map entry.
			if ((now.getTime() - onlineUserAction.getLastRequestTime()
					.getTime()) > sessionDuration) {
				iterator.remove();
			}
		}
	}
}
