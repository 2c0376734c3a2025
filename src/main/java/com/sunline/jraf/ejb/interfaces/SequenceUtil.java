package com.sunline.jraf.ejb.interfaces;

import cn.welnetor.jraf.util.Constants;
import cn.welnetor.jraf.util.ReadProperties;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Utility class for Sequence.
 */
public class SequenceUtil {

	public static SequenceLocalHome getLocalHome() throws NamingException {
		InitialContext ctx = new InitialContext(new ReadProperties().read(Constants.JNDI_PATH));
		try {
			return (SequenceLocalHome) ctx.lookup("ejb/SequenceLocal");
		} finally {
			ctx.close();
		}
	}
}
