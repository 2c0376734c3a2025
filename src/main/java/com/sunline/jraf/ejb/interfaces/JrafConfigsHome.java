package com.sunline.jraf.ejb.interfaces;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface for JrafConfigs.
 */
public interface JrafConfigsHome extends EJBHome {

	public JrafConfigs create() throws CreateException, RemoteException;
}
