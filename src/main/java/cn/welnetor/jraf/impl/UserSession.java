/*
 * Pushlet session that captures the current online user from OnlineUserManager when constructed
 * and returns it from getCurrentUser2.
 */
package cn.welnetor.jraf.impl;

import cn.welnetor.jraf.auth.OnlineUser;
import cn.welnetor.jraf.auth.OnlineUserManager;

import nl.justobjects.pushlet.core.Session;

/**
 * @Purpose 用于封装从nl.justobjects.pushlet.core.Session类继承使得便于获得User信息。
 */
public final class UserSession extends Session
{
	private OnlineUser currentUser = null;


	public UserSession()
	{
		currentUser = OnlineUserManager.getInstance().getCurrentUser();
	}

	public OnlineUser getCurrentUser2()
	{
		return currentUser;
	}
	
}
