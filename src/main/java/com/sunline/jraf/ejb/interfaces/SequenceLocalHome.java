package com.sunline.jraf.ejb.interfaces;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Local home interface for Sequence (CMP entity SequenceBean, primary key name).
 */
public interface SequenceLocalHome extends EJBLocalHome {

	public SequenceLocal create(String name) throws CreateException;

	public SequenceLocal findByPrimaryKey(String name) throws FinderException;
}
