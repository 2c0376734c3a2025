/*
 * Loads one subsystem's XML configuration, keeps in-memory indexes over it, and writes edits back
 * to the XML files. parseSysCfg reads the main document and registers its directory as path alias
 * {2}. It then loads every listed table and operation file and fills lookup maps keyed by
 * path-like strings built from the subsystem name. Getters read those maps; create, update and
 * delete methods change both the maps and the parsed documents, then save through the
 * CONFIG-FILE-PATH attribute stamped on each loaded file's root. Paths are resolved by
 * MessageFormat against search paths built once, on first use.
 */
package cn.welnetor.jraf.impl;

import cn.welnetor.jraf.conf.Configuration;
import cn.welnetor.jraf.conf.SystemConfig;
import cn.welnetor.jraf.conf.XMLConfiguration;
import cn.welnetor.jraf.util.ConfigDocument;
import cn.welnetor.jraf.util.FileUtil;
import cn.welnetor.jraf.util.JDomUtil;
import cn.welnetor.jraf.util.StringUtil;
import cn.welnetor.jraf.util.XmlDocPkgUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.servlet.ServletContext;

import org.jdom.Document;
import org.jdom.Element;

public final class SubsysConfig extends SystemConfig {
	private String sysName;

	private String desc;

	/**
	 * Filled by initSearchPaths on the first resolvePath call and never rebuilt, so aliases added
	 * after that are not seen.
	 */
	private String[] searchPaths = null;

	/**
	 * Alias key to directory; after the two fixed entries, values go into searchPaths in the map's
	 * sorted key order.
	 */
	private TreeMap pathAliases = new TreeMap();

	/**
	 * Table key to Table element, the same entries elementIndex holds for tables.
	 */
	private Hashtable tableConfigs = new Hashtable();

	/**
	 * Unresolved path as written in the config, such as {2}db/x.xml, to its parsed Document.
	 */
	private Hashtable tableFiles = new Hashtable();

	private Hashtable oprConfigs = new Hashtable();

	private Hashtable oprFiles = new Hashtable();

	/**
	 * ds name to refname, from the DataSource section.
	 */
	private Hashtable dataSourceRefs = new Hashtable();

	/**
	 * Directory of the main config with trailing slash, registered as alias {2}.
	 */
	private String cfgPath = null;

	/**
	 * Main config path as passed to parseSysCfg; saveConfig rewrites this file.
	 */
	private String configPath = null;

	private Document rootDocument;

	/**
	 * Path-like key to Element for tables, operations, actions and the Session node.
	 */
	private Hashtable elementIndex = new Hashtable();

	/**
	 * Message key to trimmed message text, kept apart from elementIndex.
	 */
	private Hashtable actionMessages = new Hashtable();

	private Configuration paramConfig = null;

	private Element menusConfig = null;

	private Element eventsConfig = null;

	public SubsysConfig(String sysName, String desc) {
		this.sysName = sysName;
		this.desc = desc;
	}

	@Override
	public void setSysName(String sysName) {
		this.sysName = sysName;
	}

	@Override
	public void setDesc(String desc) {
		this.desc = desc;
	}

	@Override
	public String getSysName() {
		return sysName;
	}

	@Override
	public String getDesc() {
		return desc;
	}

	@Override
	public void parseSysCfg(ServletContext context, String xmlCfgFile)
			throws Exception {
		// If parsing fails, only a message is printed and every index stays empty.
		rootDocument = ConfigDocument.parseFile(null, xmlCfgFile);
		if (null == rootDocument) {
			System.out.println("parse sysconfig[" + xmlCfgFile + "] error.");
			return;
		}
		configPath = xmlCfgFile;
		Element root = rootDocument.getRootElement();
		Element cfgPathEle = root.getChild("CfgPath");
		// Without a usable CfgPath, the directory part of the file path is used, slash included:
		// conf/sys/app.xml gives conf/sys/, and a path with no slash gives an empty string.
		if (null != cfgPathEle && StringUtil.isNotEmpty(cfgPathEle.getText())) {
			this.cfgPath = cfgPathEle.getText();
		} else {
			int loc = xmlCfgFile.lastIndexOf('/');
			this.cfgPath = xmlCfgFile.substring(0, loc + 1);
		}
		// This must come before the first resolvePath call below, because searchPaths is filled
		// once from the aliases present at that moment.
		addPathAlias("2", this.cfgPath);
		Element databaseEle = root.getChild("database");
		// The database, operation and DataSource children are used directly, so the main file
		// needs all three.
		List fileEles = databaseEle.getChildren("file");
		if (null != fileEles) {
			Element fileEle;
			String lp = null;
			StringTokenizer st = null;
			for (int i = 0; i < fileEles.size(); i++) {
				fileEle = (Element) fileEles.get(i);
				lp = fileEle.getAttributeValue("path");
				// One path attribute may list several files separated by commas; each is loaded in
				// turn, and a file that fails to parse is skipped.
				st = new StringTokenizer(lp, ",");
				if (st.countTokens() > 0) {
					while (st.hasMoreTokens()) {
						loadTableFile(st.nextToken());
					}
				}
			}
		}
		Element operationEle = root.getChild("operation");
		fileEles = operationEle.getChildren("file");
		if (null != fileEles) {
			Element fileEle;
			String lp = null;
			StringTokenizer st = null;
			for (int i = 0; i < fileEles.size(); i++) {
				fileEle = (Element) fileEles.get(i);
				lp = fileEle.getAttributeValue("path");
				st = new StringTokenizer(lp, ",");
				if (st.countTokens() > 0) {
					while (st.hasMoreTokens()) {
						loadOprFile(st.nextToken());
					}
				}
			}
		}
		Element datasourceEle = root.getChild("DataSource");
		List dsEles = datasourceEle.getChildren("ds");
		if (null != dsEles) {
			Element dsEle;
			String name;
			String refname;
			for (int i = 0; i < dsEles.size(); i++) {
				dsEle = (Element) dsEles.get(i);
				name = dsEle.getAttributeValue("name");
				refname = dsEle.getAttributeValue("refname");
				// Hashtable rejects null, so each ds needs both name and refname.
				dataSourceRefs.put(name, refname);
			}
		}
		// getChildTextTrim gives null for a missing child and resolvePath passes null through, so
		// an absent ParamCfg, MenuCfg or EventCfg leaves its field null.
		String paramCfg = root.getChildTextTrim("ParamCfg");
		paramCfg = resolvePath(paramCfg);
		if (StringUtil.isNotEmpty(paramCfg)) {
			paramConfig = new XMLConfiguration(paramCfg);
		}
		String menuCfg = root.getChildTextTrim("MenuCfg");
		menuCfg = resolvePath(menuCfg);
		if (StringUtil.isNotEmpty(menuCfg)) {
			Document menusDoc = ConfigDocument.parseFile(null, menuCfg);
			if (null != menusDoc) {
				menusConfig = menusDoc.getRootElement();
			}
		}
		String eventsCfg = root.getChildTextTrim("EventCfg");
		eventsCfg = resolvePath(eventsCfg);
		if (StringUtil.isNotEmpty(eventsCfg)) {
			Document eventsDoc = ConfigDocument.parseFile(null, eventsCfg);
			if (null != eventsDoc) {
				eventsConfig = eventsDoc.getRootElement();
			}
		}
		Element sessionEle = root.getChild("Session");
		// getSessionNode reads this back under the key sysName/Session.
		elementIndex.put(sessionKey(sysName), sessionEle);
	}

	private final void addPathAlias(String key, String spath) {
		// Building an Integer only checks that the key is numeric; a non-numeric key prints a
		// stack trace and is not stored.
		try {
			new Integer(key);
			pathAliases.put(key, spath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// {0} is the home path, {1} the web path, {2} onwards the path aliases
	private final void initSearchPaths() {
		if (null == searchPaths) {
			// The null test is repeated inside the lock on pathAliases, so a thread that waited on
			// the lock skips the build if another finished it.
			synchronized (pathAliases) {
				if (null == searchPaths) {
					// With only alias 2 registered the array has three slots, so {2} maps to
					// cfgPath.
					searchPaths = new String[pathAliases.size() + 2];
					searchPaths[0] = FileUtil.getHomePath();
					searchPaths[1] = FileUtil.getWebPath();
					Iterator ite = pathAliases.keySet().iterator();
					int i = 2;
					while (ite.hasNext()) {
						searchPaths[i] = (String) pathAliases.get(ite.next());
						i++;
					}
				}
			}
		}
	}

	/**
	 * Resolves and parses the file, then indexes its tables. The Document is recorded under the
	 * unresolved path, and that same path is stamped on the root as CONFIG-FILE-PATH so
	 * saveDocument can find the file again. The attribute is written out with the document.
	 * Returns null after a message if parsing fails.
	 */
	private final Document loadTableFile(String tableFile) {
		String resolvedFile = resolvePath(tableFile);
		Document doc = ConfigDocument.parseFile(null, resolvedFile);
		if (null == doc) {
			System.out.println("************ Parse config File ["
					+ resolvedFile + "] Error!");
			return null;
		}
		indexTables(doc);
		tableFiles.put(tableFile, doc);
		doc.getRootElement().setAttribute("CONFIG-FILE-PATH", tableFile);
		return doc;
	}

	/**
	 * Same steps as loadTableFile, indexing each Operation with its actions and messages.
	 */
	private final Document loadOprFile(String oprFile) {
		String resolvedFile = resolvePath(oprFile);
		Document doc = ConfigDocument.parseFile(null, resolvedFile);
		if (null == doc) {
			System.out.println("************ Parse config File ["
					+ resolvedFile + "] Error!");
			return null;
		}
		indexOperations(doc);
		oprFiles.put(oprFile, doc);
		doc.getRootElement().setAttribute("CONFIG-FILE-PATH", oprFile);
		return doc;
	}

	private final String resolvePath(String filePath) {
		if (null == searchPaths) {
			initSearchPaths();
		}
		if (null == filePath) {
			return filePath;
		}
		// MessageFormat treats a single quote as an escape, so each one is doubled to stay
		// literal. {n} then becomes searchPaths[n]: {2}db/t.xml gives conf/sys/db/t.xml when
		// cfgPath is conf/sys/.
		String cfgPath = MessageFormat.format(filePath.replaceAll("'", "''"),
				(Object[]) searchPaths);
		return cfgPath;
	}

	private final String tableKey(String sysName, String tableName) {
		StringBuffer sb = new StringBuffer(sysName);
		// Keys mimic XPath below the subsystem name: sys with table T1 gives
		// sys/Table[@name='T1'].
		sb.append("/Table[@name='").append(tableName).append("']");
		return sb.toString();
	}

	private final String sessionKey(String sysName) {
		StringBuffer sb = new StringBuffer(sysName);
		sb.append("/Session");
		return sb.toString();
	}

	private final String menusKey(String sysName) {
		StringBuffer sb = new StringBuffer(sysName);
		sb.append("/Menus");
		return sb.toString();
	}

	private final String operationKey(String sysName, String oprID) {
		StringBuffer sb = new StringBuffer(sysName);
		sb.append("/Operation[@id='").append(oprID).append("']");
		return sb.toString();
	}

	private final String actionKey(String sysName, String oprID, String action) {
		StringBuffer sb = new StringBuffer(operationKey(sysName, oprID));
		sb.append("/Action[@name='").append(action).append("']");
		return sb.toString();
	}

	private final String messageKey(String sysName, String oprID,
			String action, String msgCode) {
		StringBuffer sb = new StringBuffer(actionKey(sysName, oprID, action));
		// Nests under actionKey: sys, op1, save, E01 gives
		// sys/Operation[@id='op1']/Action[@name='save']/Message/Msg[@code='E01'].
		sb.append("/Message/Msg[@code='").append(msgCode).append("']");
		return sb.toString();
	}

	private final void indexTables(Document doc) {
		Element rootEle = doc.getRootElement();
		List tables = rootEle.getChildren("Table");
		for (int i = 0; i < tables.size(); i++) {
			indexTable((Element) tables.get(i));
		}
	}

	private final void indexTable(Element tableEle) {
		String tableName = tableEle.getAttributeValue("name");
		// A later table with the same name replaces the earlier entry in both maps.
		elementIndex.put(tableKey(sysName, tableName), tableEle);
		tableConfigs.put(tableKey(sysName, tableName), tableEle);
	}

	private final void indexOperations(Document doc) {
		Element rootEle = doc.getRootElement();
		List oprs = rootEle.getChildren("Operation");
		for (int i = 0; i < oprs.size(); i++) {
			indexOperation((Element) oprs.get(i));
		}
	}

	private final void indexOperation(Element oprEle) {
		String oprID = oprEle.getAttributeValue("id");
		// Operations are indexed by their id attribute, then each Action child is indexed with its
		// messages.
		elementIndex.put(operationKey(sysName, oprID), oprEle);
		oprConfigs.put(operationKey(sysName, oprID), oprEle);
		List acts = oprEle.getChildren("Action");
		for (int i = 0; i < acts.size(); i++) {
			indexAction((Element) acts.get(i), oprID);
		}
	}

	private final void indexAction(Element actionEle, String oprID) {
		String actionName = actionEle.getAttributeValue("name");
		elementIndex.put(actionKey(sysName, oprID, actionName), actionEle);
		indexMessages(actionEle, oprID);
	}

	private final void indexMessages(Element actionEle, String oprID) {
		String action = actionEle.getAttributeValue("name");
		Element msgsEle = actionEle.getChild("Message");
		if (null != msgsEle) {
			List msgEles = msgsEle.getChildren("Msg");
			for (int j = 0; j < msgEles.size(); j++) {
				Element msgEle = (Element) msgEles.get(j);
				String code = msgEle.getAttributeValue("code");
				String message = msgEle.getTextTrim();
				if (null == message) {
					message = "";
				}
				// A code repeated within one action keeps the last text.
				actionMessages.put(messageKey(sysName, oprID, action, code),
						message);
			}
		}
	}

	/**
	 * Lookups rebuild the key used at indexing time, so anything not indexed under the current
	 * sysName gives null.
	 */
	@Override
	public Element getTableElement(String tableID) {
		return (Element) elementIndex.get(tableKey(sysName, tableID));
	}

	@Override
	public Element getOprElement(String oprID) {
		return (Element) elementIndex.get(operationKey(sysName, oprID));
	}

	@Override
	public Element getActionElement(String oprID, String action) {
		return (Element) elementIndex.get(actionKey(sysName, oprID, action));
	}

	@Override
	public String getActMsgByCode(String oprID, String action, String code) {
		return (String) actionMessages.get(messageKey(sysName, oprID, action,
				code));
	}

	@Override
	public Element getSessionNode() {
		return (Element) elementIndex.get(sessionKey(sysName));
	}

	/**
	 * Returns the live map, so callers see later changes.
	 */
	@Override
	public Hashtable getTableConfig() {
		return tableConfigs;
	}

	@Override
	public Hashtable getTableFile() {
		return tableFiles;
	}

	@Override
	public Hashtable getOprConfig() {
		return oprConfigs;
	}

	@Override
	public Hashtable getOprFile() {
		return oprFiles;
	}

	@Override
	public String getDataSourceRef(String name) {
		return (String) dataSourceRefs.get(name);
	}

	@Override
	public Configuration getParamConfiguration() {
		return paramConfig;
	}

	@Override
	public Element getMenusConfig() {
		return menusConfig;
	}

	@Override
	public Element getEventsConfig() {
		return eventsConfig;
	}

	/**
	 * Overwrites the main config file with rootDocument encoded as GBK; runs after a new file
	 * entry is added.
	 */
	private final void saveConfig() throws Exception {
		FileOutputStream fos = new FileOutputStream(FileUtil
				.getPhysicalPath(configPath));
		try {
			fos.write(JDomUtil.toXML(rootDocument, "GBK", true).getBytes("GBK"));
			fos.flush();
		} finally {
			fos.close();
		}
	}

	private final void createFile(String fname, String content)
			throws Exception {
		// fname is resolved first; an existing file raises an exception so nothing is overwritten,
		// and content is written in the platform default charset.
		fname = resolvePath(fname);
		File file = new File(FileUtil.getPhysicalPath(fname));
		if (file.exists()) {
			throw new Exception("文件已存在!");
		}
		FileOutputStream fos = new FileOutputStream(file);
		try {
			fos.write(content.getBytes());
			fos.flush();
		} finally {
			fos.close();
		}
	}

	/**
	 * Order matters. The empty file is created, its {2}op/ path is appended under operation, and
	 * the main config is saved. Only then is the file parsed and registered in oprFiles under that
	 * prefixed path. An empty name returns null and changes nothing.
	 */
	@Override
	public Document createOprFile(String fname) throws Exception {
		if (StringUtil.isEmpty(fname)) {
			return null;
		}
		fname = "{2}op/" + fname;
		String content = "<?xml version=\"1.0\" encoding=\"GBK\"?><Config></Config>";
		createFile(fname, content);
		Element eleOprs = rootDocument.getRootElement().getChild("operation");
		Element eleFileNode = new Element("file");
		eleFileNode.setAttribute("path", fname);
		eleOprs.addContent(eleFileNode);
		saveConfig();
		return loadOprFile(fname);
	}

	@Override
	public Document createTblFile(String fname) throws Exception {
		if (StringUtil.isEmpty(fname)) {
			return null;
		}
		fname = "{2}db/" + fname;
		String content = "<?xml version=\"1.0\" encoding=\"GBK\"?><Database></Database>";
		createFile(fname, content);
		Element eleTbls = rootDocument.getRootElement().getChild("database");
		Element eleFileNode = new Element("file");
		eleFileNode.setAttribute("path", fname);
		eleTbls.addContent(eleFileNode);
		saveConfig();
		return loadTableFile(fname);
	}

	private final void saveDocument(Document doc) throws Exception {
		// The target comes from the CONFIG-FILE-PATH stamped at load time, so only documents
		// loaded by loadTableFile or loadOprFile can be saved.
		String configFilePath = doc.getRootElement().getAttributeValue(
				"CONFIG-FILE-PATH");
		FileOutputStream fos = new FileOutputStream(FileUtil
				.getPhysicalPath(resolvePath(configFilePath)));
		try {
			fos.write(JDomUtil.toXML(doc, "GBK", true).getBytes("GBK"));
			fos.flush();
		} finally {
			fos.close();
		}
	}

	@Override
	public void deleteOpr(String oprID, boolean op2Mem, boolean op2File)
			throws Exception {
		// Index entries are always dropped; op2Mem also detaches the element from its document,
		// and op2File writes the document out.
		Element oprEle = getOprElement(oprID);
		if (null == oprEle) {
			throw new Exception("oprID:" + oprID + " 未定义");
		}
		// The document is fetched before detaching, since a detached element no longer has one.
		Document oprEleDoc = oprEle.getDocument();
		elementIndex.remove(operationKey(sysName, oprID));
		oprConfigs.remove(operationKey(sysName, oprID));
		if (op2Mem) {
			oprEleDoc.getRootElement().removeContent(oprEle);
		}
		if (op2File) {
			saveDocument(oprEleDoc);
		}
	}

	@Override
	public void updateOpr(Element oprEle, String oldOprID, String sysOprFilePath)
			throws Exception {
		Document doc = null;
		String newOprID = oprEle.getAttributeValue("id");
		// For an unknown oldOprID, oprEle is added to the document stored under sysOprFilePath,
		// which must match an oprFiles key such as {2}op/x.xml. The same id updates the kept
		// element through copyAttribute. A new id drops the old index entries, then indexes the
		// kept element again by the id it carries afterwards.
		Element oldOprEle = getOprElement(oldOprID);
		if (null == oldOprEle) {
			doc = (Document) oprFiles.get(sysOprFilePath);
			doc.getRootElement().addContent(oprEle);
			indexOperation(oprEle);
		} else {
			if (newOprID.equals(oldOprID)) {
				doc = oldOprEle.getDocument();
				XmlDocPkgUtil.copyAttribute(oprEle, oldOprEle);
			} else {
				doc = oldOprEle.getDocument();
				deleteOpr(oldOprID, false, false);
				XmlDocPkgUtil.copyAttribute(oprEle, oldOprEle);
				indexOperation(oldOprEle);
			}
		}
		saveDocument(doc);
	}

	@Override
	public void deleteAction(String oprID, String action, boolean op2Mem,
			boolean op2File) throws Exception {
		Element actionEle = getActionElement(oprID, action);
		Element oprEle = getOprElement(oprID);
		if (null == actionEle) {
			throw new Exception("oprID:" + oprID + ",action:" + action
					+ " 未定义");
		}
		elementIndex.remove(actionKey(sysName, oprID, action));
		if (op2Mem) {
			oprEle.removeContent(actionEle);
		}
		if (op2File) {
			saveDocument(oprEle.getDocument());
		}
	}

	@Override
	public void updateAction(Element actEle, String oprID, String oldAction)
			throws Exception {
		String newAction = actEle.getAttributeValue("name");
		Element oldActEle = getActionElement(oprID, oldAction);
		// The operation must already be indexed, since it receives new actions and supplies the
		// document to save.
		Element oprEle = getOprElement(oprID);
		if (null == oldActEle) {
			oprEle.addContent(actEle);
			indexAction(actEle, oprID);
		} else {
			if (newAction.equals(oldAction)) {
				XmlDocPkgUtil.copyAttribute(actEle, oldActEle);
				oldActEle.removeContent();
				// The kept element's children are replaced with clones, so actEle itself stays
				// detached.
				oldActEle.addContent(actEle.cloneContent());
				// Messages are read from actEle, whose children match the clones just added.
				indexMessages(actEle, oprID);
			} else {
				// Only the index entry is dropped; the element stays in the operation and is
				// reused.
				deleteAction(oprID, oldAction, false, false);
				XmlDocPkgUtil.copyAttribute(actEle, oldActEle);
				oldActEle.removeContent();
				oldActEle.addContent(actEle.cloneContent());
				indexAction(oldActEle, oprID);
			}
		}
		saveDocument(oprEle.getDocument());
	}

	@Override
	public void updateTable(Element tblEle, String tblFilePath)
			throws Exception {
		Document doc = null;
		Element oldTblEle = getTableElement(tblEle.getAttributeValue("name"));
		if (null == oldTblEle) {
			if (StringUtil.isEmpty(tblFilePath)) {
				throw new Exception("Table存储文件未定义");
			}
			// The key matches what createTblFile registers: orders.xml gives {2}db/orders.xml. The
			// raw name is passed there because createTblFile adds the prefix itself.
			String tblFileKey = "{2}db/" + tblFilePath;
			if (!tableFiles.containsKey(tblFileKey)) {
				doc = createTblFile(tblFilePath);
			} else {
				doc = (Document) tableFiles.get(tblFileKey);
			}
			doc.getRootElement().addContent(tblEle);
			indexTable(tblEle);
		} else {
			// The match was found by tblEle's name, so its index key is unchanged and no
			// reindexing is needed.
			doc = oldTblEle.getDocument();
			XmlDocPkgUtil.copyAttribute(tblEle, oldTblEle);
			oldTblEle.removeContent();
			oldTblEle.addContent(tblEle.cloneContent());
		}
		saveDocument(doc);
	}
}
