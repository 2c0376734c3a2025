package com.sunline.jraf.ejb.interfaces;

import cn.welnetor.jraf.impl.AppConfigManager;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Remote interface for JrafConfigs (JrafConfigBean).
 */
public interface JrafConfigs extends EJBObject {

	public void setConfig(AppConfigManager cfg) throws RemoteException;
}
