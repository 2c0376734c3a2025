package cn.welnetor.jraf.impl;

import com.sunline.jraf.ejb.interfaces.SequenceLocal;

/**
 * SequenceSessionBean缓存的序列: 实体bean与当前块中的下一个值。
 */
public final class SequenceHolder {
	public SequenceLocal bean;

	public long value;
}
