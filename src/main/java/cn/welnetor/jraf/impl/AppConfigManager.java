/*
 * Loads the framework-wide XML configuration, and through it one configuration per subsystem, then
 * answers lookups about subsystems, operations, actions, tables and fields. init parses the
 * document, loadSystems builds a SubsysConfig for each sys entry under subsys, and loadGlobals
 * reads the root attributes and the global-session element. Every later getter reads only the
 * state those steps filled. Most per-subsystem lookups first resolve the subsystem through
 * getSysConfig, return null, false or an empty string when it is unknown, and leave the rest to
 * SystemConfig.
 */
package cn.welnetor.jraf.impl;

import cn.welnetor.jraf.conf.SystemConfig;
import cn.welnetor.jraf.context.ApplicationContext;
import cn.welnetor.jraf.util.ConfigDocument;
import cn.welnetor.jraf.util.StringUtil;

import java.util.Hashtable;
import java.util.List;

import javax.servlet.ServletContext;

import org.jdom.Document;
import org.jdom.Element;

public final class AppConfigManager {

    private String status;

    private boolean debug;

    private String logXml;

    private boolean logXmlEnabled;

    private Document configDocument;

    /**
     * Holds two kinds of values: the cloned global-session Element under the key global/Session,
     * and each subsystem's description String under the key built by getDescKey.
     */
    private Hashtable descriptions = new Hashtable();

    /**
     * Maps each named subsystem to its parsed SystemConfig; a subsystem without a name attribute
     * is parsed but not stored here.
     */
    private Hashtable sysConfigs = new Hashtable();

    public AppConfigManager() {
        super();
    }

    /**
     * Must run before any getter. Exceptions are only printed, so a failure while loading
     * subsystems skips loadGlobals and leaves status, debug and the global session unset.
     */
    public void init(ServletContext servletContext, String filePath) {
        try {
            System.out.println("ConfigDocument初始化...");

            configDocument = ConfigDocument.parseFile(servletContext, filePath);

            // Both loaders read configDocument, so parsing has to come first.
            loadSystems(servletContext);
            loadGlobals();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载全局配置文件的公共配置。
     *
     * @throws Exception
     */
    private void loadGlobals() throws Exception {
        Element rootElem = configDocument.getRootElement();
        logXml = rootElem.getAttributeValue("logxml");
        // Exact, case-sensitive match: only logxml="true" enables it, and a missing attribute
        // gives false.
        logXmlEnabled = "true".equals(logXml);
        status = rootElem.getAttributeValue("status");
        // debug is true only when the status attribute is exactly debug.
        debug = "debug".equals(status) ? true : false;

        Element globalSession = rootElem.getChild("global-session");
        // A clone is stored, so callers get an element that has no parent in configDocument.
        descriptions.put("global/Session", globalSession.clone());
    }

    /**
     * 加载所有单个子系统的配置文件。
     * @param ctx ServletContext
     * @throws Exception
     */
    private void loadSystems(ServletContext ctx) throws Exception {
        List list = this.configDocument.getRootElement().getChild("subsys")
                .getChildren("sys");
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                Element sysElem = (Element) list.get(i);
                String strName = sysElem.getAttributeValue("name");
                String desc = sysElem.getAttributeValue("desc");
                String path = sysElem.getAttributeValue("path");

                // The file named by path is parsed even when name or desc is missing.
                SystemConfig sysCfg = new SubsysConfig(strName, desc);
                sysCfg.parseSysCfg(ctx, path);

                // name和desc属性可缺省，Hashtable不能存放null
                if (null != strName) sysConfigs.put(strName, sysCfg);
                if (null != desc) descriptions.put(getDescKey(strName), desc);
            }
        }
    }

    public String getDescKey(String subsys) {
        return subsys + "/@desc";
    }

    /**
     * Unknown or empty names give null, which each per-subsystem lookup below turns into its own
     * default.
     */
    public SystemConfig getSysConfig(String subsys) {
        return StringUtil.isEmpty(subsys) ? null : (SystemConfig) sysConfigs
                .get(subsys);
    }

    public SystemConfig getCurrentSysConfig() {
        return getSysConfig(ApplicationContext.getSubSys());
    }

    public Hashtable getSysConfigs() {
        return sysConfigs;
    }

    public Element getSessionNode(String subsys) {
        SystemConfig sysCfg = getSysConfig(subsys);
        return null == sysCfg ? null : sysCfg.getSessionNode();
    }

    public Element getGlobalSession() {
        return (Element) descriptions.get("global/Session");
    }

    public String getSysDesc(String subsys) {
        return (String) descriptions.get(getDescKey(subsys));
    }

    public String getLogXml() {
        return logXml;
    }

    public boolean isLogXmlEnabled() {
        return logXmlEnabled;
    }

    public String getStatus() {
        return status;
    }

    public boolean isDebug() {
        return debug;

    }

    /**
     * 得到交易表的配置定义元素。
     * @param subsys String
     * @param tableName String
     * @return Element
     */
    public Element getTableElement(String subsys, String tableName) {
        SystemConfig sysCfg = getSysConfig(subsys);
        return null == sysCfg ? null : sysCfg.getTableElement(tableName);
    }

    public Element getFieldElement(String subsys, String tableName,
            String fieldName) {
        Element table = getTableElement(subsys, tableName);
        if (null == table) {
            return null;
        }
        // Linear scan of the table's Field children: the first whose name attribute equals
        // fieldName is returned, and null comes back when the table or the field is absent.
        List fields = table.getChildren("Field");
        Element field = null;
        for (int i = 0; i < fields.size(); i++) {
            field = (Element) fields.get(i);
            if (field.getAttributeValue("name").equals(fieldName)) {
                return field;
            }
        }
        return null;
    }

    /**
     * 得到业务定义元素。
     * @param subsys String
     * @param oprName String
     * @return Element
     */
    public Element getOprElement(String subsys, String oprName) {
        SystemConfig sysCfg = getSysConfig(subsys);
        return null == sysCfg ? null : sysCfg.getOprElement(oprName);
    }

    /**
     * 得到动作定义元素。
     * @param subsys String
     * @param oprName String
     * @param action String
     * @return Element
     */
    public Element getActionElement(String subsys, String oprName,
            String action) {
        SystemConfig sysCfg = getSysConfig(subsys);
        return null == sysCfg ? null : sysCfg.getActionElement(oprName, action);
    }

    /**
     * 得到动作直接返回的msg属性值。
     * @param subsys String
     * @param oprName String
     * @param action String
     * @param ecode String
     * @return String
     */
    public String getActMsg(String subsys, String oprName, String action,
            String ecode) {
        SystemConfig sysCfg = getSysConfig(subsys);
        return null == sysCfg ? null : sysCfg.getActMsgByCode(oprName, action,
                ecode);
    }

    public boolean isNoLogin(String subsys, String oprName, String action) {
        return checkActionFlag(subsys, oprName, action, "nologin");
    }

    public boolean isWebService(String subsys, String oprName, String action) {
        return checkActionFlag(subsys, oprName, action, "webservice");
    }

    public boolean isOAuth(String subsys, String oprName, String action) {
        return checkActionFlag(subsys, oprName, action, "oauth");
    }

    /**
     * Returns true only when all three names are non-empty, the subsystem and action exist, and
     * the action's key attribute is exactly true. For example nologin="true" makes isNoLogin true,
     * while nologin="TRUE" or no attribute gives false.
     */
    public boolean checkActionFlag(String subsys, String oprName,
            String action, String key) {
        if (StringUtil.isEmpty(subsys) || StringUtil.isEmpty(oprName)
                || StringUtil.isEmpty(action)) {
            return false;
        }

        SystemConfig sysCfg = getSysConfig(subsys);
        if (null == sysCfg) {
            return false;
        }

        Element actionElement = sysCfg.getActionElement(oprName, action);
        return null == actionElement ? false : "true".equals(actionElement
                .getAttributeValue(key));
    }

    public Element getRequestElement(String subsys, String oprName,
            String action) {
        return getActionElement(subsys, oprName, action).getChild("Request");
    }

    public Element getResponseElement(String subsys, String oprName,
            String action) {
        return getActionElement(subsys, oprName, action).getChild("Response");
    }

    /**
     * Reads the SysName, OprID and Action text from the request root to find the action, then
     * returns the trimmed name of its Table child, or null when the action declares no Table.
     */
    public String getTableName(Document request) {
        String oprID = request.getRootElement().getChild("OprID").getText();
        String action = request.getRootElement().getChild("Action").getText();
        Element actionElement = getActionElement(request.getRootElement()
                .getChild("SysName").getText(), oprID, action);
        if (null != actionElement.getChild("Table")) {
            return actionElement.getChild("Table").getAttributeValue("name")
                    .trim();
        }
        return null;
    }

    /**
     * Same lookup as getTableName, but returns the Table element itself.
     */
    public Element getRequestTableElement(Document request) {
        String oprID = request.getRootElement().getChild("OprID").getText();
        String action = request.getRootElement().getChild("Action").getText();
        Element actionElement = getActionElement(request.getRootElement()
                .getChild("SysName").getText(), oprID, action);
        return actionElement.getChild("Table");
    }

    /**
     * 构建子系统中指定表的数据属性元素。
     * @param subsys String
     * @param tableName String
     * @return Element
     */
    public Element buildData(String subsys, String tableName) {
        // Builds an empty record skeleton. For a table with pk="id", gen="seq" and Fields named
        // code and name, the result is Data(sysName, name) holding id(pk="true", gen="seq"), code
        // and name. An undefined table yields a Data element with only its two attributes.
        Element data = new Element("Data");
        data.setAttribute("sysName", subsys);
        data.setAttribute("name", tableName);

        final Element tableDef = getTableElement(subsys, tableName);
        if (null == tableDef) return data;
        String pkName = tableDef.getAttributeValue("pk");
        String genName = tableDef.getAttributeValue("gen");
        // A blank or missing pk adds no key element; a missing gen becomes an empty gen attribute.
        if (null != pkName && !"".equals(pkName.trim())) {
            Element pk = new Element(pkName);
            pk.setAttribute("pk", "true");
            pk.setAttribute("gen", null == genName ? "" : genName);
            data.addContent(pk);
        }

        List fields = tableDef.getChildren("Field");
        Element field = null;
        for (int i = 0; i < fields.size(); i++) {
            field = (Element) fields.get(i);
            // Field names are trimmed before they become element names.
            data.addContent(new Element(field.getAttributeValue("name").trim()));
        }

        return data;
    }

    /**
     * 得到指定动作的描述。
     * @param subsys String
     * @param oprName String
     * @param action String
     * @return String
     */
    public String getActionDesc(String subsys, String oprName, String action) {
        // Gives an empty string when the action is unknown; a known action without desc gives
        // null.
        Element actionElement = getActionElement(subsys, oprName, action);
        return null == actionElement ? "" : actionElement
                .getAttributeValue("desc");
    }

    /**
     * 得到指定交易的描述。
     * @param subsys String
     * @param oprName String
     * @return String
     */
    public String getOprDesc(String subsys, String oprName) {
        // An empty operation name means the base operation and returns its fixed label without any
        // lookup.
        if (oprName.length() == 0) {
            return "[基本交易]";
        }

        Element oprElement = getOprElement(subsys, oprName);
        return null == oprElement ? "" : oprElement.getAttributeValue("desc");
    }

    public String getTableDesc(String subsys, String tableName) {
        Element tableElement = getTableElement(subsys, tableName);
        return null == tableElement ? "" : tableElement
                .getAttributeValue("desc");
    }

}
