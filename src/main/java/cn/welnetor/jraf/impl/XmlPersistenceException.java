package cn.welnetor.jraf.impl;

/**
 * XmlSerializer 保存或读取失败时抛出, cause 为真实原因
 */
public class XmlPersistenceException extends Exception
{
	public XmlPersistenceException(Throwable cause)
	{
		super(cause);
	}
}
