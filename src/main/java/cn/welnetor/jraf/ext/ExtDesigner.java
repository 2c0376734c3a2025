/*
 * Serves view-designer requests carried in a JDOM document: doPost reads the action through
 * XmlDocPkgUtil and dispatches to listing view definition files, saving or removing one, reading
 * one back as record fields, or generating a JSP from a text template. The util field is replaced
 * on each doPost and read by every private handler, so overlapping calls on one instance would
 * share it. View files live under GenFileUtil.VIEW_ROOT, and each file path built from request
 * data passes through inDir before any file is read or written. The skeleton view document and JSP
 * template are cached in static fields behind synchronized methods.
 */
package cn.welnetor.jraf.ext;

import cn.welnetor.jraf.util.FileUtil;
import cn.welnetor.jraf.util.JDomUtil;
import cn.welnetor.jraf.util.XmlDocPkgUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public final class ExtDesigner {

	/**
	 * Skeleton whose element names buildViewDocument fills in and getContent navigates by;
	 * renaming one breaks both.
	 */
	private static final String VIEW_TEMPLATE =
		"<view>" +
		"<Scripts><Functions/><onLoad/></Scripts>" +
		"<Datasets><Records/><Stores/></Datasets>" +
		"<SubPanels/><MainPanel/>" +
		"</view>";
	/**
	 * Parsed once on first use; callers only ever receive clones of it.
	 */
	private static Document templateDoc = null;

	private static final String GEN_TEMPLATE_PATH = "platform/gen/gentemp.jsp";
	private static String genTemplate = null;
	/**
	 * Last-modified time of the loaded template; the starting 0 makes the first call read the
	 * file.
	 */
	private static long genTemplateModified = 0;

	private XmlDocPkgUtil util = null;

	/**
	 * An unrecognised action leaves the document untouched; in every case the same document object
	 * is returned.
	 */
	public Document doPost(Document xmlDoc){
		util = new XmlDocPkgUtil(xmlDoc);
		String action = util.getAction();
		if ("getFiles".equals(action)){
			getFiles();
		}
		else if ("saveFile".equals(action)){
			saveViewFile();
		}
		else if ("getContent".equals(action)){
			getContent();
		}
		else if ("genjsp".equals(action)){
			genJsp();
		}
		return xmlDoc;
	}

	private final void genJsp(){
		Element dataElment = util.getRequestData();
		String filePathInViewDir = dataElment.getChildTextTrim("path").toLowerCase();
		try{
			// 生成jsp的视图文件名
			if (-1 == filePathInViewDir.lastIndexOf(".view.xml")){
				filePathInViewDir += ".view.xml";
			}
			filePathInViewDir = filePathInViewDir.replace('\\', '/');
			// 生成jsp的JSP文件名
			String filePathInJspDir = filePathInViewDir.substring(0, filePathInViewDir.indexOf(".view.xml"));
			// Strips the suffix, adds ".jsp", maps it to a physical path and rejects it unless it
			// lies under the web path.
			filePathInJspDir = inDir(FileUtil.getWebPath(), FileUtil.getPhysicalPath(filePathInJspDir + ".jsp")).getPath();
			String genTemplate = loadGenTemplate();
			// Template arguments: for "sys/user.view.xml", {0} is that path, {1} is "jsp.sys.user"
			// and {2} is "/sys/user.js".
			String[] msgParams = {filePathInViewDir, "jsp."+filePathInViewDir.substring(0, filePathInViewDir.indexOf(".view.xml")).replace('/', '.'), "/"+filePathInViewDir.substring(0, filePathInViewDir.indexOf(".view.xml"))+".js"};
			// MessageFormat treats single quotes and braces in the template as syntax, so literal
			// ones there must be escaped.
			String newJsp = MessageFormat.format(genTemplate, msgParams);
			// Cuts at File.separatorChar because getPath returned a platform-separated path.
			FileUtil.createDirs(filePathInJspDir.substring(0, filePathInJspDir.lastIndexOf(File.separatorChar)), true);
			FileWriter fw = new FileWriter(filePathInJspDir);
			fw.write(newJsp);
			fw.flush();
			fw.close();
			// Result "0" marks success and "-1" failure, each paired with a message code.
			util.setResult("0");
			util.writeHintMsg("10001", "生成JSP文件成功");
		} catch(Exception e){
			e.printStackTrace();
			util.setResult("-1");
			util.writeErrorMsg("10002", "生成JSP文件失败");
		}
	}

	/**
	 * Request children are parallel lists paired by index: reccls[i] with recits[i], stocls with
	 * stoatt, and jplcls with jplits and jplxtp; each loop counts the first list, so the others
	 * need at least that many entries.
	 */
	private final Document buildViewDocument(){
		Element dataElment = util.getRequestData();
		String jsfunctions = dataElment.getChildText("func");
		String jsonload = dataElment.getChildText("onload");
		List oRec = dataElment.getChildren("reccls");
		List nRec = dataElment.getChildren("recits");
		List oSto = dataElment.getChildren("stocls");
		List nSto = dataElment.getChildren("stoatt");
		List oJPanel = dataElment.getChildren("jplcls");
		List nJPanel = dataElment.getChildren("jplits");
		List cJPanel = dataElment.getChildren("jplxtp");
		String mainPanel = dataElment.getChildText("mainpanel");

		// Works on a fresh clone so the cached template stays empty.
		Document doc = newTemplateDocument();
		Element root = doc.getRootElement();
		root.getChild("Scripts").getChild("Functions").setText(jsfunctions);
		root.getChild("Scripts").getChild("onLoad").setText(jsonload);
		root.getChild("MainPanel").setText(mainPanel);
		Element recData = root.getChild("Datasets").getChild("Records");
		Element stoData = root.getChild("Datasets").getChild("Stores");
		Element jpData = root.getChild("SubPanels");
		for (int i=0; i<oRec.size(); i++){
			String anRec = ((Element)oRec.get(i)).getText();
			String carRec = ((Element)nRec.get(i)).getText();
			recData.addContent(new Element("Record").setAttribute("classname", anRec).setText(carRec));
		}
		for (int i=0; i<oSto.size(); i++){
			String anSto = ((Element)oSto.get(i)).getText();
			String carSto = ((Element)nSto.get(i)).getText();
			stoData.addContent(new Element("Store").setAttribute("classname", anSto).setText(carSto));
		}
		for (int i=0; i<oJPanel.size(); i++){
			String anJP = ((Element)oJPanel.get(i)).getText();
			String carJP = ((Element)nJPanel.get(i)).getText();
			String cJP = ((Element)cJPanel.get(i)).getText();
			jpData.addContent(new Element("Panel").setAttribute("classname", anJP).setAttribute("xtype", cJP).setText(carJP));
		}
		return doc;
	}

	/**
	 * "new" and "save" overwrite the file with a rebuilt document, "remove" deletes it, and any
	 * other action only reports success.
	 */
	private final void saveViewFile(){
		Element dataElment = util.getRequestData();
		String filePathInViewDir = dataElment.getChildTextTrim("path").toLowerCase();
		String viewAction = dataElment.getChildText("action");
		try{
			// 生成JSP的定义文件名，注意要把路径分隔符换成”/'
			String tempType = GenFileUtil.VIEW_ROOT+filePathInViewDir;
			if (-1 == tempType.lastIndexOf(".view.xml")){
				tempType += ".view.xml";
			}
			tempType = tempType.replace('\\', '/');
			// Throws for a path such as "../x" that resolves outside VIEW_ROOT; the catch then
			// reports failure.
			File oldFile = inDir(GenFileUtil.VIEW_ROOT, tempType);
			Document doc = buildViewDocument();
			if ("new".equals(viewAction) || "save".equals(viewAction)){
				// Parent directories are created before writing, using the directory part up to
				// the last "/".
				FileUtil.createDirs(tempType.substring(0, tempType.lastIndexOf("/")), true);
				FileWriter fw = new FileWriter(oldFile);
				fw.write(JDomUtil.toXML(doc));
				fw.flush();
				fw.close();
			}
			else if ("remove".equals(viewAction)){
				oldFile.delete();
			}
			util.setResult("0");
			util.writeHintMsg("10003", "更新设计文件成功");
		} catch(Exception e){
			e.printStackTrace();
			util.setResult("-1");
			util.writeErrorMsg("10004", "更新设计文件失败");
		}
	}

	/**
	 * Answers with one Record whose fields hold the script texts and main panel as stored, plus
	 * records, stores and panels flattened into JavaScript array literal strings.
	 */
	private final void getContent(){
		Element dataElment = util.getRequestData();
		String dfileName = dataElment.getChildTextTrim("path").toLowerCase();
		Document doc = null;
		try{
			// No suffix is added here, unlike saving, so the request path must already end in
			// ".view.xml", as names from getFiles do.
			doc = JDomUtil.getDocumentByFile(inDir(GenFileUtil.VIEW_ROOT, GenFileUtil.VIEW_ROOT+dfileName).getPath());
			Element root = doc.getRootElement();
			Element response = new Element("Data");
			Element metadata = new Element("Metadata");
			Element fields = new Element("Fields");
			response.addContent(metadata);
			metadata.addContent(fields);
			Element record = new Element("Record");
			response.addContent(record);
			fields.addContent(new Element("Field").setAttribute("fieldname", "functions"));
			fields.addContent(new Element("Field").setAttribute("fieldname", "onload"));
			fields.addContent(new Element("Field").setAttribute("fieldname", "mainpanel"));
			Element scripts = root.getChild("Scripts");
			XmlDocPkgUtil.setChildText(record, "functions", scripts.getChildText("Functions"));
			XmlDocPkgUtil.setChildText(record, "onload", scripts.getChildText("onLoad"));
			XmlDocPkgUtil.setChildText(record, "mainpanel", root.getChildText("MainPanel"));
			List tempList = root.getChild("Datasets").getChild("Records").getChildren("Record");
			fields.addContent(new Element("Field").setAttribute("fieldname", "records"));
			StringBuffer recStr = new StringBuffer("[");
			for (int i=0; i<tempList.size(); i++){
				Element tempEle = (Element)tempList.get(i);
				// One Record with classname "A" and text "[x]" yields {xtype :
				// "Record",classname:"A",items:[x]}, followed by a comma.
				recStr.append("{xtype : \"Record\",")
					.append("classname:\"").append(tempEle.getAttributeValue("classname")).append("\",")
					.append("items:").append(tempEle.getText()).append("},");
			}
			// Drops the trailing comma when entries exist; with none the result is "[]".
			if (tempList.size() > 0){
				recStr.deleteCharAt(recStr.length()-1);
			}
			recStr.append("]");
			XmlDocPkgUtil.setChildText(record, "records", recStr.toString());
			tempList = root.getChild("Datasets").getChild("Stores").getChildren("Store");
			fields.addContent(new Element("Field").setAttribute("fieldname", "stores"));
			recStr = new StringBuffer("[");
			for (int i=0; i<tempList.size(); i++){
				// Store texts are joined as they are; their classname attributes are not returned.
				recStr.append(((Element)tempList.get(i)).getText()).append(",");
			}
			if (tempList.size() > 0){
				recStr.deleteCharAt(recStr.length()-1);
			}
			recStr.append("]");
			XmlDocPkgUtil.setChildText(record, "stores", recStr.toString());
			tempList = root.getChild("SubPanels").getChildren("Panel");
			fields.addContent(new Element("Field").setAttribute("fieldname", "jpanel"));
			recStr = new StringBuffer("[");
			for (int i=0; i<tempList.size(); i++){
				// Panel texts only; classname and xtype attributes are left out of the response.
				recStr.append(((Element)tempList.get(i)).getText()).append(",");
			}
			if (tempList.size() > 0){
				recStr.deleteCharAt(recStr.length()-1);
			}
			recStr.append("]");
			XmlDocPkgUtil.setChildText(record, "jpanel", recStr.toString());
			util.getResponse().addContent(response);
			util.setResult("0");
		}
		catch(Exception e){
			e.printStackTrace();
			util.setResult("-1");
			util.writeErrorMsg("10005", "获取定义文件异常");
		}
	}

	/**
	 * Lists view files found anywhere under VIEW_ROOT as paths relative to it, one Record per
	 * file.
	 */
	private final void getFiles(){
		ArrayList list = new ArrayList();
		File viewRootDir = new File(GenFileUtil.VIEW_ROOT);
		File[] files = viewRootDir.listFiles();
		for (int i=0; i<files.length; i++){
			collectViewFiles(files[i], list, "");
		}
		Element response = new Element("Data");
		Element metadata = new Element("Metadata");
		Element fields = new Element("Fields");
		response.addContent(metadata);
		metadata.addContent(fields);
		fields.addContent(new Element("Field").setAttribute("fieldname", "filenm"));
		for (int i=0; i<list.size(); i++){
			Element record = new Element("Record");
			XmlDocPkgUtil.setChildText(record, "filenm", (String)list.get(i));
			response.addContent(record);
		}
		util.getResponse().addContent(response);
		util.setResult("0");
	}

	private final void collectViewFiles(File file, ArrayList list, String parentDir){
		if (file.isDirectory()){
			// Accumulates the relative prefix, e.g. directory "a" inside "b" gives "b/a/"; only
			// the file name itself is lowercased.
			parentDir += file.getName()+"/";
			for (File f:file.listFiles()){
				collectViewFiles(f, list, parentDir);
			}
		}
		String fnm = file.getName().toLowerCase();
		// Directories fall through to here but fail isFile, so only matching files are added.
		if (file.isFile() && fnm.endsWith(".view.xml")){
			list.add(parentDir+fnm);
		}
	}

	/** 文件须在dir目录之内，否则抛出异常 */
	private static final File inDir(String dir, String path) throws Exception{
		File file = new File(path);
		// Compares canonical paths with a separator appended, so "/root2/x" is refused for "/root"
		// and the directory itself is refused too.
		if (!file.getCanonicalPath().startsWith(new File(dir).getCanonicalPath() + File.separator)){
			throw new Exception(path + " is not in " + dir);
		}
		return file;
	}

	/**
	 * Synchronized so only one thread parses the template; each caller gets its own clone to edit.
	 */
	private static final synchronized Document newTemplateDocument(){
		if (null == templateDoc){
			templateDoc = JDomUtil.getDocument(VIEW_TEMPLATE);
		}
		return null==templateDoc? null : (Document)templateDoc.clone();
	}

	private static final synchronized String loadGenTemplate() throws Exception{
		long tlmd = new File(FileUtil.getPhysicalPath(GEN_TEMPLATE_PATH)).lastModified();
		// Rereads the template whenever its modification time changes, so edits take effect
		// without a restart.
		if (genTemplateModified != tlmd){
			FileInputStream fis = new FileInputStream(FileUtil.getPhysicalPath(GEN_TEMPLATE_PATH));
			byte[] buffer = new byte[fis.available()];
			fis.read(buffer);
			fis.close();
			// Bytes are decoded with the platform default charset.
			genTemplate = new String(buffer);
			genTemplateModified = tlmd;
		}
		return genTemplate;
	}
}
