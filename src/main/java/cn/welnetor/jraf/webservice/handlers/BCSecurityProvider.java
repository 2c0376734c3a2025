/*
 * Checks web service credentials against the pcmc_user table and, on success, records the user in
 * the current HTTP session and the online-user registry. authenticate returns a
 * SimpleAuthenticatedUser only when verifyLogin passes for the context's username and password.
 * verifyLogin rejects unknown users, disabled users and password mismatches, then runs a second
 * query that joins the user's department. It passes the first record to bindUserSession, which
 * copies the columns into session attributes, registers the session id and attaches a
 * SessionListener.
 */
package cn.welnetor.jraf.webservice.handlers;

import cn.welnetor.jraf.auth.OnlineUser;
import cn.welnetor.jraf.auth.OnlineUserManager;
import cn.welnetor.jraf.auth.SessionListener;
import cn.welnetor.jraf.context.ApplicationContext;
import cn.welnetor.jraf.db.PlatformDao;
import cn.welnetor.jraf.util.PasswordEncoder;

import java.util.ArrayList;
import java.util.List;

import org.apache.axis.MessageContext;
import org.apache.axis.security.AuthenticatedUser;
import org.apache.axis.security.SecurityProvider;
import org.apache.axis.security.simple.SimpleAuthenticatedUser;
import org.jdom.Element;

/**
 * A service that authorize web service client when using webservice interface.
 */
public final class BCSecurityProvider implements SecurityProvider {
	@Override
	public AuthenticatedUser authenticate(MessageContext msgContext) {
		String userId = msgContext.getUsername();
		String pwd = msgContext.getPassword();
		
		if (verifyLogin(userId, pwd)) {
			AuthenticatedUser user = new SimpleAuthenticatedUser(userId);
			
			return user;
		}

		return null;
	}

	/**
	 * Compares names without regard to case, so "Admin" matches "admin"; a null user matches only
	 * a null remote user.
	 */
	public boolean userMatches(AuthenticatedUser user, String remoteUser) {
		if (user == null) {
			return (remoteUser == null);
		}
		
		return user.getName().compareToIgnoreCase(remoteUser) == 0; 
	}
	
	private boolean verifyLogin(String userId, String pwd){
		ApplicationContext.regSubSys("pcmc");

		PlatformDao dao = null;
		
		StringBuffer sb = new StringBuffer();
		sb.append("select userid,userpwd,disable,pagesize ");
		sb.append("from pcmc_user where usercode=?");
		try {
			dao = new PlatformDao();

			ArrayList params = new ArrayList();
			params.add(userId);
			dao.setSql(sb.toString());
			dao.setBindValues(params);
			// The result comes back as a JDOM tree with one Record child per row, each holding one
			// child element per selected column.
			Element root = dao.executeQuerySql(1, 1);

			if (root.getChildren("Record").size() == 0) {
				return false;
			}

			String disable = root.getChild("Record").getChild("disable")
					.getText().trim();
			// Only a disable value of "1" blocks login; any other text, including empty, lets the
			// checks continue.
			if ("1".equals(disable)) {
				return false;
			}

			// The stored userpwd is compared in encoded form, so the supplied password is encoded
			// before the string comparison.
			String passwd = PasswordEncoder.encode(pwd);

			if (!passwd.equals(root.getChild("Record").getChildTextTrim(
					"userpwd"))) {
				return false;
			}

			// 绑定用户相关信息
			sb = new StringBuffer();
			sb.append("select a.userid,a.usercode,a.username,");
			sb.append("a.pagesize,a.menutype,b.deptid,b.deptcode,b.deptname ");
			sb.append(" from pcmc_user a,pcmc_dept b ");
			sb.append(" where a.deptid = b.deptid ");
			sb.append(" and a.usercode = ?");

			dao.setSql(sb.toString());
			// The same params list, still holding userId, is bound again because the second query
			// also filters on usercode.
			dao.setBindValues(params);
			root = dao.executeQuerySql(1, 1);

			bindUserSession(root.getChild("Record"));

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// The connection is released on the early false returns as well as after success.
			dao.releaseConnection();
		}
	}
	
	private void bindUserSession(Element user) {
		if (null == user)
			return;

		String userid = null;
		OnlineUserManager userMgt = OnlineUserManager.getInstance();

		List eles = user.getChildren();
		for (int i = 0; i < eles.size(); i++) {
			Element ele = (Element) eles.get(i);

			// The pagesize column is stored under "PageSize"; every other column keeps its own
			// name as the attribute key, for example deptname.
			if ("pagesize".equals(ele.getName())) {
				ApplicationContext.getRequest().getSession().setAttribute(
						"PageSize", ele.getText());
			} else {
				ApplicationContext.getRequest().getSession().setAttribute(
						ele.getName(), ele.getText());
				if ("userid".equals(ele.getName()))
					userid = ele.getText();
			}
		}

		// 处理session
		String sessionId = ApplicationContext.getRequest().getSession().getId();
		OnlineUser oluser = userMgt.getOnlineUser(userid);
		// One OnlineUser is kept per userid: it is created and registered on first login, and
		// later sessions are added to it.
		if (null == oluser) {
			oluser = new OnlineUser();
			oluser.setUserid(userid);

			userMgt.setOnlineUser(userid, oluser);
		}
		oluser.putSessionId(sessionId);

		// 绑定用户注销机制
		SessionListener userMonitor = new SessionListener(userid, sessionId);
		ApplicationContext.getRequest().getSession().setAttribute(
				SessionListener.SESSION_LISTENER, userMonitor);
	}
    
}
