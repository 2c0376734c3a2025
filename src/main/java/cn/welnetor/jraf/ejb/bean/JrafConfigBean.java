/*
 * Session bean whose lifecycle callbacks do nothing; setConfig logs a message and stores the given
 * AppConfigManager in the static ConfigDocument._config, so every class reading that field in the
 * same class loader sees this configuration.
 */
package cn.welnetor.jraf.ejb.bean;

import cn.welnetor.jraf.impl.AppConfigManager;
import cn.welnetor.jraf.util.ConfigDocument;
import cn.welnetor.jraf.util.Log;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

public final class JrafConfigBean implements SessionBean {
	SessionContext sessionContext;

	public void setSessionContext(SessionContext sessionContext){
		this.sessionContext = sessionContext;
	}

	public void ejbCreate() throws CreateException{}

	public void ejbRemove(){}

	public void ejbActivate(){}

	public void ejbPassivate(){}

	public void setConfig(AppConfigManager cfg){
		new Log("com.sunline.jraf.util.ejb.bean.JrafConfigBean").logInfo("初始化EJB池的ConfigDocument");
		ConfigDocument._config = cfg;
	}
}
