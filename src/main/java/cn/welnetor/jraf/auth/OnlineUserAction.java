/*
 * Records a user's request activity: first and last request times, the last URL, a three-part
 * action (system name, operation id, child operations), the client address and the user agent.
 * Both times start at construction, and updateLastRequestTime moves only the last one. The two
 * duration methods turn the gap between one of these times and a given time into text.
 */
package cn.welnetor.jraf.auth;

import cn.welnetor.jraf.util.DatetimeUtil;

public final class OnlineUserAction implements java.io.Serializable {
	private java.sql.Timestamp firstRequestTime;
	private java.sql.Timestamp lastRequestTime;
	private String url;
	/**
	 * Three fixed slots filled by setAction; getAction returns this same array.
	 */
	private String[] action = new String[3];
	private String remoteAddr;
	private String userAgent;
	private String userid;

	public OnlineUserAction() {
		firstRequestTime = DatetimeUtil.getNow();
		lastRequestTime = DatetimeUtil.getNow();
	}

	/**
	 * Reads the User-Agent header and the client address from the request.
	 */
	public void initRemoteAddr_UserAgent(javax.servlet.http.HttpServletRequest req) {
		setUserAgent(req.getHeader("User-Agent"));
		setRemoteAddr(req.getRemoteAddr());
	}

	public String getOnlineDurarionDesc(java.sql.Timestamp currentTime) {
		return formatDuration((int) (currentTime.getTime() - firstRequestTime.getTime()));
	}

	public String getDurationSinceLastRequestDesc(java.sql.Timestamp currentTime) {
		return formatDuration((int) (currentTime.getTime() - lastRequestTime.getTime()));
	}

	/**
	 * Splits milliseconds into whole hours and leftover minutes and drops the seconds; the hour
	 * part is left out when it is zero. For example, 5,460,000 ms gives 1 hour and 31 minutes, so
	 * "1 hour and 31 minute(s)", and 59,000 ms gives "0 minute(s)".
	 */
	private static final String formatDuration(int duration) {
		int AN_HOUR = 60 * 60 * 1000;
		int AN_MINUTE = 60 * 1000;
		int hour = duration / AN_HOUR;
		int munite = (duration - hour * AN_HOUR) / AN_MINUTE;
		StringBuffer sb = new StringBuffer(64);
		if (hour != 0) {
			if (hour == 1) {
				sb.append("1 hour and ");
			} else {
				sb.append(hour).append(" hours and ");
			}
		}
		if (munite == 1) {
			sb.append("1 minute");
		} else {
			sb.append(munite).append(" minute(s)");
		}
		return sb.toString();
	}

	public void updateLastRequestTime() {
		lastRequestTime = DatetimeUtil.getNow();
	}

	public String getUserid() {
		return userid;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public String getRemoteAddr() {
		return remoteAddr;
	}

	public java.sql.Timestamp getLastRequestTime() {
		return lastRequestTime;
	}

	public java.sql.Timestamp getFirstRequestTime() {
		return firstRequestTime;
	}

	public String getUrl() {
		return url;
	}

	public String[] getAction() {
		return action;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public void setRemoteAddr(String remoteAddr) {
		this.remoteAddr = remoteAddr;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setAction(String sysName, String oprID, String childOprs) {
		this.action[0] = sysName;
		this.action[1] = oprID;
		this.action[2] = childOprs;
	}
}
