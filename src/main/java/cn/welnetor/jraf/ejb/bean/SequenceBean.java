/*
 * Entity bean holding a named long counter through abstract persistent accessors; creation starts
 * the index at 0, and getValueAfterIncrementingBy adds a block size and returns the new total,
 * e.g. 20 plus 10 gives 30.
 */
package cn.welnetor.jraf.ejb.bean;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;

public abstract class SequenceBean implements EntityBean {

	public String ejbCreate(String name) throws CreateException{
		setName(name);
		setIndex(0);
		return null;
	}

	public abstract long getIndex();
	public abstract void setIndex(long argIndex);

	public abstract String getName();
	public abstract void setName(String argName);

	public long getValueAfterIncrementingBy(int blockSize) {
		setIndex(getIndex() + blockSize);
		return getIndex();
	}

}
