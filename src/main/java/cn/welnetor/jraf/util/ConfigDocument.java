package cn.welnetor.jraf.util;

import cn.welnetor.jraf.conf.SystemConfig;
import cn.welnetor.jraf.context.ApplicationContext;
import cn.welnetor.jraf.impl.AppConfigManager;

import java.util.Hashtable;

import javax.servlet.ServletContext;

import org.jdom.Document;
import org.jdom.Element;

/**
 * xml文档操作类。可通用于装入其他相关的xml文件，通过标签、属性等参数获得xml结点。
 */
public final class ConfigDocument {
	public static final String CONFIG_DESC = "";

	/**
	 * 系统配置文件.(sysconfig-*.xml)对象数据结构
	 */
	public static AppConfigManager _config = null;
	private static boolean inited = false;

	/**
	 * 获取配置类实现.必须配置后才执行。
	 * 
	 * @return cn.welnetor.jraf.impl.AppConfigManager
	 */
	public static AppConfigManager getConfig() {
		if (null == _config) {
			synchronized (CONFIG_DESC) {
				if (null == _config) {
					_config = new AppConfigManager();
				}
			}
		}
		return _config;
	}

	/**
	 * 获取配置类实现.首次调用时按配置文档路径初始化。
	 * 
	 * @return cn.welnetor.jraf.impl.AppConfigManager
	 * @param context
	 *            ServletContext,业务ActionServlet.init的执行容器.
	 * @param XMLPath
	 *            String,配置文档所在路径.
	 */
	public static AppConfigManager getConfig(ServletContext context,
			String XMLPath) throws Exception {
		if (!inited) {// 双重检查
			synchronized (CONFIG_DESC) {
				if (!inited) {
					getConfig().init(context, XMLPath);
					inited = true;
				}
			}
		}
		return _config;
	}

	/**
	 * 外部调用初始化配置数据结构的开关。
	 * 
	 */
	public static void initConfigDoc(ServletContext context, String XMLPath) {
		try {// 初始化配置
			getConfig(context, XMLPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据参数返回对应的jdom文档对象.context可以为空，但path不允许为空。
	 * 
	 * @param context
	 *            javax.servlet.ServletContext
	 * @param path
	 * @return
	 */
	public static Document parseFile(ServletContext context, String path) {
		Document doc = null;
		if (null != context) {
			doc = JDomUtil.getDocument(context.getResourceAsStream(path));
		} else {
			doc = JDomUtil.getDocumentByFile(FileUtil.getPhysicalPath(path));
		}
		return doc;
	}

	// ///////////////////////////////////Config等部分对象获取操作//////////////////////////////////////////////////
	/**
	 * 拼装系统配置描述键名.
	 * 
	 * @return String
	 * @param sysName
	 *            String,系统名称.
	 */
	public static String genSystemDescKey(String sysName) {
		return getConfig().getDescKey(sysName);
	}

	/**
	 * 获得以systemName参数为键的系统配置.返回对象值可为null;
	 * 
	 * @return SystemConfig
	 * @param systemName
	 *            String,系统名称.
	 */
	public static SystemConfig getSystemConfig(String systemName) {
		return getConfig().getSysConfig(systemName);
	}

	/**
	 * 根据当前用户所在SESSION中的子系统获取它所操作系统的SystemConfig数据结构对象.返回对象值可为null;
	 * 
	 * @return SystemConfig
	 */
	public static SystemConfig getSysCfgBySession() {
		String sysName = ApplicationContext.getSubSys();
		return getConfig().getSysConfig(sysName);
	}

	/**
	 * 返回SystemConfig对象的Hashtable缓存.
	 * 
	 * @return Hashtable
	 */
	public static Hashtable getSysMap() {
		return getConfig().getSysConfigs();
	}

	/**
	 * 获得以systemName参数为键的系统中session节点.系统配置不存在时返回null.
	 * 
	 * @param systemName
	 *            String,系统名称.
	 * @return org.jdom.Element
	 */
	public static Element getSessionNode(String systemName) {
		Element ele = null;
		SystemConfig sc = getConfig().getSysConfig(systemName);
		if (null != sc) {
			ele = sc.getSessionNode();
		}
		return ele;
	}

	/**
	 * 返回全局session节点.
	 * 
	 * @return org.jdom.Element
	 */
	public static Element getGlobalSessionNode() {
		Element ele = getConfig().getGlobalSession();
		return ele;
	}

	/**
	 * 获取systemName参数为键的系统描述值.
	 * 
	 * @return String
	 * @param systemName
	 *            String,系统名称.
	 */
	public static String getSystemDesc(String systemName) {
		return getConfig().getSysDesc(systemName);
	}

	/**
	 * 返回log4j配置文件的路径值.
	 * 
	 * @return String(如log4j.xml)
	 */
	public static String getLogXml() {
		return getConfig().getLogXml();
	}

	/**
	 * 返回log4j配置文件的是否开放.
	 * 
	 * @return boolean
	 */
	public static boolean isLogXml() {
		return getConfig().isLogXmlEnabled();
	}

	/**
	 * 返回sys配置中status类型值.
	 * 
	 * @return String
	 */
	public static String getSystemStatus() {
		return getConfig().getStatus();
	}

	/**
	 * 系统是否处于调试状态.
	 */
	public static boolean isDebug() {
		return getConfig().isDebug();
	}

	/**
	 * 根据系统名与表名获得对应的table标签node值.
	 * 
	 * @return org.jdom.Element
	 */
	public static Element getTableElement(String sysName, String tableName) {
		return getConfig().getTableElement(sysName, tableName);
	}

	/**
	 * 获取field的sql的字段定义标签.
	 * 
	 * @return org.jdom.Element
	 * @param sysName
	 *            String
	 * @param tableName
	 *            String
	 * @param fieldName
	 *            String
	 */
	public static Element getFieldElement(String sysName, String tableName,
			String fieldName) {
		return getConfig().getFieldElement(sysName, tableName, fieldName);
	}

	/**
	 * 根据系统名与opr属性获得其相关的opr标签node值.
	 * 
	 * @return org.jdom.Element
	 */
	public static Element getOprElement(String sysName, String oprID) {
		return getConfig().getOprElement(sysName, oprID);
	}

	/**
	 * 根据系统名、opr与actions属性获得其关联的action标签值.
	 * 
	 * @return org.jdom.Element
	 * @param sysName
	 *            String,系统名称.
	 * @param oprID
	 *            String,操作定义.
	 * @param actions
	 *            String,子项在Opr内单独规定的标识值.
	 */
	public static Element getActionElement(String sysName, String oprID,
			String actions) {
		return getConfig().getActionElement(sysName, oprID, actions);
	}

	/**
	 * 获取错误码对应的消息.action未配置消息且属于基本操作时,取系统通用消息.
	 * 
	 * @return String
	 * @param sysName
	 *            String
	 * @param oprID
	 *            String
	 * @param actions
	 *            String
	 * @param code
	 *            String,描述数字.
	 */
	public static String getActMsgByCode(String sysName, String oprID,
			String actions, String code) {
		String ret = getConfig().getActMsg(sysName, oprID, actions, code);
		if (null == ret) {
			// 检索客户端动作对应的base标签,并采用通用消息页.
			Element ele = getConfig().getActionElement(sysName, oprID, actions);
			boolean isBasic = false;
			if (null != ele) {
				String base = ele.getAttributeValue("base");
				if (StringUtil.isNotEmpty(base)) {
					isBasic = isBasicTrans(base) || isBasicQuery(base);
				}
			}

			if (isBasic) {
				ret = TipsUtil.getSysMsgByCode(code);
			}
		}
		return ret;
	}

	/**
	 * 检核归属系统,opr,actions三者的描述中,是否允许action属性为不登录.
	 * 
	 * @return boolean
	 * @param sysName
	 *            String
	 * @param oprID
	 *            String
	 * @param actions
	 *            String
	 */
	public static boolean checkActNoLoginFlag(String sysName, String oprID,
			String actions) {
		return getConfig().isNoLogin(sysName, oprID, actions);
	}

	/**
	 * 检核归属系统,opr,actions三者的描述中,是否允许action属性为WebService.
	 * 
	 * @return boolean
	 * @param sysName
	 *            String
	 * @param oprID
	 *            String
	 * @param actions
	 *            String
	 */
	public static boolean checkWebServiceFlag(String sysName, String oprID,
			String actions) {
		return getConfig().isWebService(sysName, oprID, actions);
	}

	/**
	 * 检核归属系统,opr,actions三者的描述中,是否允许action属性为OAuth.即使用OAuth认证.
	 * 
	 * @return boolean
	 * @param sysName
	 *            String
	 * @param oprID
	 *            String
	 * @param actions
	 *            String
	 */
	public static boolean checkOAuthFlag(String sysName, String oprID,
			String actions) {
		return getConfig().isOAuth(sysName, oprID, actions);
	}

	/**
	 * 检核归属系统,opr,actions三者的描述中,action是否设置了指定的属性标志.
	 * 
	 * @return boolean
	 * @param sysName
	 *            String
	 * @param oprID
	 *            String
	 * @param actions
	 *            String
	 * @param attrSign
	 *            String
	 */
	public static boolean checkActionAttrFlag(String sysName, String oprID,
			String actions, String attrSign) {
		return getConfig()
				.checkActionFlag(sysName, oprID, actions, attrSign);
	}

	/**
	 * 获取reqDocument的标记值.
	 * 
	 * @return org.jdom.Element
	 */
	public static Element getRequestElement(String sysName, String oprID,
			String actions) {
		return getConfig().getRequestElement(sysName, oprID, actions);
	}

	/**
	 * 获取过程返回响应参数节点描述.
	 * 
	 * @return org.jdom.Element
	 * @param actions
	 *            String
	 */
	public static Element getResponseElement(String sysName, String oprID,
			String actions) {
		return getConfig().getResponseElement(sysName, oprID, actions);
	}

	/**
	 * 根据传入的xml文档返回table名称.
	 * 
	 * @return String
	 * @param xmlDoc
	 *            org.jdom.Document
	 */
	public static String getSingleTableName(Document xmlDoc) {
		return getConfig().getTableName(xmlDoc);
	}

	/**
	 * 根据传入的xml文档返回table描述项.
	 * 
	 * @return org.jdom.Element
	 * @param xmlDoc
	 *            org.jdom.Document
	 */
	public static Element getSingleTableElement(Document xmlDoc) {
		return getConfig().getRequestTableElement(xmlDoc);
	}

	/**
	 * 规格化构造一个data标签内的描述域.
	 * 
	 * @return org.jdom.Element
	 */
	public static Element getDataElement(String sysName, String tableName) {
		return getConfig().buildData(sysName, tableName);
	}

	/**
	 * 规格化构造一个data下record的空数据描述.
	 * 
	 * @param sysName
	 *            String
	 * @param tableName
	 *            String
	 * 
	 * @return org.jdom.Element
	 */
	public static Element createRecordElement(String sysName, String tableName) {
		return getConfig().buildData(sysName, tableName);
	}

	/**
	 * actions属性对应的描述.
	 * 
	 * @return String
	 * @param sysName
	 *            String
	 * @param oprid
	 *            String
	 * @param actions
	 *            String
	 */
	public static String getActionDesc(String sysName, String oprid,
			String actions) {
		return getConfig().getActionDesc(sysName, oprid, actions);
	}

	/**
	 * opr属性对应的描述.
	 * 
	 * @return String
	 * @param sysName
	 *            String
	 * @param oprid
	 *            String
	 */
	public static String getOprDesc(String sysName, String oprid) {
		return getConfig().getOprDesc(sysName, oprid);
	}

	/**
	 * tablename属性对应的描述.
	 * 
	 * @return String
	 * @param sysName
	 *            String
	 * @param tablename
	 *            String
	 */
	public static String getTableDesc(String sysName, String tablename) {
		return getConfig().getTableDesc(sysName, tablename);
	}

	/**
	 * 判断当前是否属于系统定义的基本事务功能.(普适性界定).
	 * 
	 * @return boolean
	 * @param base
	 *            String,被判定类型.
	 */
	public static boolean isBasicTrans(String base) {
		if ("Insert".equals(base)
				|| "Update".equals(base)
				|| "Delete".equals(base)
				|| "MDInsert".equals(base)
				|| "MDUpdate".equals(base)
				|| "MDDelete".equals(base)) {
			return true;
		}
		return false;
	}

	/**
	 * 判断当前是否属于系统定义的基本查询功能.(普适性界定).
	 * 
	 * @return boolean
	 * @param base
	 *            String,被判定类型.
	 */
	public static boolean isBasicQuery(String base) {
		if ("Detail".equals(base)
				|| "ListAll".equals(base)
				|| "List".equals(base)
				|| "MDList".equals(base)
				|| "MDDetail".equals(base)) {
			return true;
		}
		return false;
	}

	/**
	 * 判断当前是否为需要记录的系统定义的操作.(普适性界定).
	 * 
	 * @return boolean
	 * @param base
	 *            String,被判定类型.
	 */
	public static boolean isLogBasicAction(String base) {
		if ("Insert".equals(base)
				|| "Update".equals(base)
				|| "Delete".equals(base)
				|| "MDInsert".equals(base)
				|| "MDUpdate".equals(base)
				|| "MDDelete".equals(base)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判定是否基础配置.
	 * 
	 * @return
	 * @param sysName
	 *            String
	 * @param oprID
	 *            String
	 * @param actions
	 *            String
	 */
	public static boolean isBasicOpr(String sysName, String oprID,
			String actions) {
		Element ele = getConfig().getActionElement(sysName, oprID, actions);
		// 检索客户端动作对应的base标签
		if (null != ele) {
			String base = ele.getAttributeValue("base");
			if (StringUtil.isNotEmpty(base)) {
				return isBasicTrans(base) || isBasicQuery(base);
			}
		}
		return false;
	}

	/**
	 * 获取主键类型值.如无,规定为long型主键.
	 * 
	 * @return
	 * @param primaryType
	 *            String
	 */
	public static String getPkType(String primaryType) {
		if (StringUtil.isEmpty(primaryType)) {
			primaryType = "long";
		}
		return primaryType;
	}
}
