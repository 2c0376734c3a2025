/*
 * Works on the OnlineUserManager singleton. getUserKey gives a fixed key for null and a stable
 * eight-character key per user. Two users are then planted in the private onlineUsers map by
 * reflection, one whose last request was 181 seconds ago. A login through setOnlineUser is refused
 * at the licence gate, yet the stale user has already been swept out and the refused user is not
 * stored.
 */
package cn.welnetor.jraf.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.util.Map;

import org.junit.Test;

/** Online users: a per-user key; a login drops expired users, then is counted through the licence gate and refused. */
public class OnlineUserManagerTest {

	@Test
	public void keysPerUserAndLoginRefusedByTheGate() throws Exception {
		OnlineUserManager m = OnlineUserManager.getInstance();
		// The null user's key is the default key that ActionCycleTest uses to encrypt an action
		// name when there is no session user.
		assertEquals("o0slky0o", m.getUserKey(null));
		String key = m.getUserKey("u1");
		assertTrue(key, key.matches("[A-Za-z0-9]{8}") && key.equals(m.getUserKey("u1")) && !key.equals(m.getUserKey("u2")));

		OnlineUser stale = new OnlineUser();
		OnlineUser fresh = new OnlineUser();
		Field last = OnlineUserAction.class.getDeclaredField("lastRequestTime");
		last.setAccessible(true);
		// A last request 181000 ms back makes this user expire during the login sweep while the
		// fresh one stays, so the idle cutoff is no more than 181 seconds.
		last.set(stale.getOnlineUserAction(), new Timestamp(System.currentTimeMillis() - 181000L));
		Field users = OnlineUserManager.class.getDeclaredField("onlineUsers");
		users.setAccessible(true);
		((Map) users.get(m)).put("stale", stale);
		((Map) users.get(m)).put("fresh", fresh);
		try {
			m.setOnlineUser("u1", new OnlineUser());
			fail("login passed the licence gate");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("no valid licence is installed"));
		}
		assertNull(m.getOnlineUser("u1"));
		// Only the fresh user remains, which shows the expiry sweep ran before the gate threw.
		assertTrue(m.getOnlineUsers().size() == 1 && m.getOnlineUsers().contains(fresh));
	}
}
