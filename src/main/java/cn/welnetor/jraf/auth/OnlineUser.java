/*
 * Holds one logged-in user's state: the id, last logon time, the session ids bound to the user,
 * free-form named fields, and an activity record whose userid setUserid keeps in step. The session
 * ids are counted so the user can be dropped when the last session ends.
 */
package cn.welnetor.jraf.auth;

public final class OnlineUser implements java.io.Serializable {
	private String userid = null;
	private java.sql.Timestamp lastLogonTimestamp = null;
	private OnlineUserAction onlineUserAction = new OnlineUserAction();
	private java.util.Vector sessionIds = new java.util.Vector();
	private java.util.HashMap fields = new java.util.HashMap();

	public OnlineUser() {
		super();
	}

	public void reloadPermission() {

	}

	public OnlineUserAction getOnlineUserAction() {
		return onlineUserAction;
	}

	public void setLastLogonTimestamp(java.sql.Timestamp lastLogonTimestamp) {
		this.lastLogonTimestamp = lastLogonTimestamp;
	}

	public java.sql.Timestamp getLastLogonTimestamp() {
		return lastLogonTimestamp;
	}

	public void setUserid(String userid) {
		this.userid = userid;
		this.onlineUserAction.setUserid(userid);
	}

	public String getUserid() {
		return userid;
	}

	/**
	 * Adds only non-null ids that are not already present, and returns false for a null or
	 * duplicate id.
	 */
	public boolean putSessionId(String sessionId) {
		if (null != sessionId && !sessionIds.contains(sessionId)) {
			sessionIds.add(sessionId);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns how many session ids remain after the removal; zero means no session still refers to
	 * this user.
	 */
	public int removeSessionId(String sessionId) {
		sessionIds.remove(sessionId);
		return sessionIds.size();
	}

	public void setField(String fieldName, Object fieldValue) {
		fields.put(fieldName, fieldValue);
	}

	public Object getField(String fieldName) {
		return fields.get(fieldName);
	}

	public java.util.HashMap getFields() {
		return fields;
	}

	public void removeField(String fieldName) {
		fields.remove(fieldName);
	}
}
