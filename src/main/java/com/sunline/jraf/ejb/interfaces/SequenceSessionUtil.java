package com.sunline.jraf.ejb.interfaces;

import cn.welnetor.jraf.util.Constants;
import cn.welnetor.jraf.util.ReadProperties;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Utility class for SequenceSession.
 */
public class SequenceSessionUtil {

	public static SequenceSessionHome getHome() throws NamingException {
		InitialContext ctx = new InitialContext(new ReadProperties().read(Constants.JNDI_PATH));
		try {
			return (SequenceSessionHome) ctx.lookup("ejb/SequenceSession");
		} finally {
			ctx.close();
		}
	}
}
