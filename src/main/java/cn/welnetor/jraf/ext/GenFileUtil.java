package cn.welnetor.jraf.ext;

import cn.welnetor.jraf.util.FileUtil;
import cn.welnetor.jraf.util.JDomUtil;

import java.util.List;

import org.jdom.Element;

/**
 * Ext页面生成工具：由设计视图文件（*.view.xml）生成页面的HTML头和ExtJS脚本
 */
public final class GenFileUtil {

	/** 视图文件的根目录（Web根目录下的WEB-INF/view/，以/结尾） */
	public static String VIEW_ROOT = FileUtil.getWebPath().replace('\\', '/') + "WEB-INF/view/";

	private GenFileUtil() {
	}

	private static Element getView(String page) {
		return JDomUtil.getDocumentByFile(VIEW_ROOT + page).getRootElement();
	}

	/** 页面头：ExtJS的样式与脚本 */
	public static String genPage(String pageFile, String tp, String tabId) {
		return "<html><head><title>" + pageFile + "</title>\r\n"
				+ "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/>\r\n"
				+ "<link rel=\"stylesheet\" type=\"text/css\" href=\"/ext/resources/css/ext-all.css\"/>\r\n"
				+ "<script type=\"text/javascript\" src=\"/ext/adapter/ext/ext-base.js\"></script>\r\n"
				+ "<script type=\"text/javascript\" src=\"/ext/ext-all.js\"></script>\r\n";
	}

	/** 页面脚本直接写在页面中，不另生成js文件 */
	public static boolean genJsFile() {
		return false;
	}

	/** 每次生成时读取视图文件，没有要关闭的资源 */
	public static void close() {
	}

	/** 数据集：Record类型和Store对象 */
	public static String genStore(String page) {
		Element datasets = getView(page).getChild("Datasets");
		StringBuffer js = new StringBuffer("\r\n");
		List list = datasets.getChild("Records").getChildren("Record");
		for (int i = 0; i < list.size(); i++) {
			Element rec = (Element) list.get(i);
			js.append("var ").append(rec.getAttributeValue("classname")).append(" = Ext.data.Record.create(")
					.append(rec.getText()).append(");\r\n");
		}
		list = datasets.getChild("Stores").getChildren("Store");
		for (int i = 0; i < list.size(); i++) {
			Element sto = (Element) list.get(i);
			js.append("var ").append(sto.getAttributeValue("classname")).append(" = new Ext.data.Store(")
					.append(sto.getText()).append(");\r\n");
		}
		return js.toString();
	}

	/** 子面板：以xtype为类型的配置对象 */
	public static String genPanel(String page) {
		List list = getView(page).getChild("SubPanels").getChildren("Panel");
		StringBuffer js = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			Element panel = (Element) list.get(i);
			js.append("var ").append(panel.getAttributeValue("classname")).append(" = Ext.apply({xtype : \"")
					.append(panel.getAttributeValue("xtype")).append("\"}, ").append(panel.getText()).append(");\r\n");
		}
		return js.toString();
	}

	/** 主面板：页面函数、命名空间，页面装入时创建主面板并执行onLoad脚本 */
	public static String genMain(String page, String name, String title, String path) {
		Element view = getView(page);
		Element scripts = view.getChild("Scripts");
		return scripts.getChildText("Functions") + "\r\n"
				+ "Ext.ns(\"" + name + "\");\r\n"
				+ "Ext.apply(" + name + ", {title : \"" + title + "\", path : \"" + path + "\"});\r\n"
				+ "Ext.onReady(function(){\r\n"
				+ "Ext.QuickTips.init();\r\n"
				+ name + ".main = new Ext.Viewport(" + view.getChildText("MainPanel") + ");\r\n"
				+ scripts.getChildText("onLoad") + "\r\n"
				+ "});\r\n";
	}
}
