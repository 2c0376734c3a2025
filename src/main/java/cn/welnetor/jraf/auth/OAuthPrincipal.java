/*
 * Exposes a JDOM user element as a Principal whose name is that element's userid child text, or
 * null until an element is set.
 */
package cn.welnetor.jraf.auth;

public final class OAuthPrincipal implements java.security.Principal {
	private org.jdom.Element userEle = null;

	public OAuthPrincipal() {

	}

	public void setUserEle(org.jdom.Element user) {
		this.userEle = user;
	}

	public String getName() {
		return (null == userEle ? null : userEle.getChildText("userid"));
	}

	public org.jdom.Element getUserEle() {
		return userEle;
	}

}
