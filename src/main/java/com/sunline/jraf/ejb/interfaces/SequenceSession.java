package com.sunline.jraf.ejb.interfaces;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Remote interface for SequenceSession (SequenceSessionBean).
 */
public interface SequenceSession extends EJBObject {

	public long getNextSequenceNumber(String seqName) throws RemoteException;
}
