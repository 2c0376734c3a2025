package com.sunline.jraf.ejb.interfaces;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface for SequenceSession.
 */
public interface SequenceSessionHome extends EJBHome {

	public SequenceSession create() throws CreateException, RemoteException;
}
