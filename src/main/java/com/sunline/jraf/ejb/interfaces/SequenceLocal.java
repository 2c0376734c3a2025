package com.sunline.jraf.ejb.interfaces;

import javax.ejb.EJBLocalObject;

/**
 * Local interface for Sequence.
 */
public interface SequenceLocal extends EJBLocalObject {

	public long getValueAfterIncrementingBy(int blockSize);
}
