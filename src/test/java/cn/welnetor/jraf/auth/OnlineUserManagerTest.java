package cn.welnetor.jraf.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/** Online users: a per-user key, and a login counted through the licence gate is refused. */
public class OnlineUserManagerTest {

	@Test
	public void keysPerUserAndLoginRefusedByTheGate() {
		OnlineUserManager m = OnlineUserManager.getInstance();
		assertEquals("o0slky0o", m.getUserKey(null));
		String key = m.getUserKey("u1");
		assertTrue(key, key.matches("[A-Za-z0-9]{8}") && key.equals(m.getUserKey("u1")) && !key.equals(m.getUserKey("u2")));
		try {
			m.setOnlineUser("u1", new OnlineUser());
			fail("login passed the licence gate");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("no valid licence is installed"));
		}
		assertNull(m.getOnlineUser("u1"));
		assertTrue(m.getOnlineUsers().isEmpty());
	}
}
