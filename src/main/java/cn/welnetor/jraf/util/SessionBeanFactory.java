/*
 * Obtains remote session bean references. Each method looks up the home interface through its util
 * class and calls `create`, so every call returns a new bean reference. Naming, creation and
 * remote failures are passed on to the caller.
 */
package cn.welnetor.jraf.util;

import com.sunline.jraf.ejb.interfaces.JrafConfigs;
import com.sunline.jraf.ejb.interfaces.JrafConfigsUtil;
import com.sunline.jraf.ejb.interfaces.SequenceSession;
import com.sunline.jraf.ejb.interfaces.SequenceSessionUtil;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.naming.NamingException;

/**
 * 此类是J2EE项目框架生成远程EJB对象引用的工厂类。
 */
public final class SessionBeanFactory {

	public static JrafConfigs getJrafConfigInstance() throws NamingException,
			CreateException, RemoteException{
		return JrafConfigsUtil.getHome().create();
	}
	public static SequenceSession getSequenceSessionInstance() throws NamingException,CreateException,RemoteException{
		return SequenceSessionUtil.getHome().create();
	}
}
