/*
 * Shared string constants for charset, config resource path, keys and attribute names used across
 * the framework. All are compile-time constants, so callers get them inlined at compile time.
 */
package cn.welnetor.jraf.util;

/**
 * 公共常量。
 */
public final class Constants {
	/**
	 * Also feeds XML_HEADER, so a change here alters the encoding declared in that header too.
	 */
	public static final String DEFAULT_CHARSET     = "GBK";
	/**
	 * xml 头
	 */
	public static final String XML_HEADER          = "<?xml version=\"1.0\" encoding=\"" + DEFAULT_CHARSET + "\"?>";
	public static final String WEB_PATH            = "web_path";
	/** 系统参数配置文件的属性名 */
	public static final String JNDI_PATH           = "cn/welnetor/jraf/util/config.properties";
	public static final String LOG4J_PATH          = "log4j_path";
	/**
	 * Kept as a string code rather than an int.
	 */
	public final static String SYSTEM_ERROR_CODE   = "-2";

	/**
	 * encryption key
	 */
	public static final String DEFAULT_KEY         = "CHANGEME";

	public static final String DEFAULT_DATABASE    = "welnetor.database";

	public static final String SYSNAME             = "sysName";
	public static final String OPRID               = "oprID";
	public static final String ACTIONS             = "actions";

	public static final String CHECK_ACTION_ATTR   = "proc.check.action.attr";

	public static final String API_SOURCE          = "api_source";

	public static final String REQ_SERVER_PATH     = "request.serv.path";
}
