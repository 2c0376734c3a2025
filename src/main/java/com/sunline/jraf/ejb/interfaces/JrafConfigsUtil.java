package com.sunline.jraf.ejb.interfaces;

import cn.welnetor.jraf.util.Constants;
import cn.welnetor.jraf.util.ReadProperties;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Utility class for JrafConfigs.
 */
public class JrafConfigsUtil {

	public static JrafConfigsHome getHome() throws NamingException {
		InitialContext ctx = new InitialContext(new ReadProperties().read(Constants.JNDI_PATH));
		try {
			return (JrafConfigsHome) ctx.lookup("ejb/JrafConfigs");
		} finally {
			ctx.close();
		}
	}
}
