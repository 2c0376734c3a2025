/*
 * Reads a properties file from the class path and copies four `jndi.*` entries into a JNDI
 * environment table, keyed by the standard `Context` constants for the factory, URL, principal and
 * credentials.
 */
package cn.welnetor.jraf.util;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;

/**
 * 此类负责完成JNDI资源加载。
 */
public final class ReadProperties {

	/**
	 * properties文件读取
	 * @param dbkeyPropFileName String
	 * @return Hashtable
	 */
	public Hashtable read(String dbkeyPropFileName){
		Properties prop = null;

		Hashtable environment = new Hashtable();

		try{
			InputStream in = this.getClass().getClassLoader().getResourceAsStream(
					dbkeyPropFileName);
			prop = new Properties();
			prop.load(in);

			environment.put(Context.INITIAL_CONTEXT_FACTORY, prop.get("jndi.factory"));
			environment.put(Context.PROVIDER_URL, prop.get("jndi.url"));
			environment.put(Context.SECURITY_PRINCIPAL, prop.get("jndi.Base"));
			// `Hashtable` rejects null values, so a missing key throws here. The failure is
			// printed and the table is returned with only the earlier entries.
			environment.put(Context.SECURITY_CREDENTIALS, prop.get("jndi.password"));
		}catch (Exception e){
			e.printStackTrace();
			System.out.println("获得JNDI初始化参数失败！");
		}

		return environment;
	}
}
