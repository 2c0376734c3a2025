package cn.welnetor.jraf.util;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * JDOM工具类：解析失败（文件不存在或XML错误）时返回null，默认编码GBK
 */
public final class JDomUtil {

	private static final String DEFAULT_ENCODING = "GBK";

	private JDomUtil() {
	}

	public static Document getDocument(InputStream in) {
		if (in == null) {
			return null;
		}
		try {
			return new SAXBuilder().build(in);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Document getDocument(String xml) {
		if (xml == null) {
			return null;
		}
		try {
			return new SAXBuilder().build(new StringReader(xml));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Document getDocumentByFile(String fileName) {
		if (fileName == null || !new File(fileName).isFile()) {
			return null;
		}
		try {
			return new SAXBuilder().build(new File(fileName));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static XMLOutputter outputter(String encoding, boolean pretty) {
		Format format = pretty ? Format.getPrettyFormat() : Format.getRawFormat();
		format.setEncoding(encoding);
		return new XMLOutputter(format);
	}

	public static String toXML(Document doc) {
		return toXML(doc, DEFAULT_ENCODING, false);
	}

	public static String toXML(Element element) {
		return toXML(element, DEFAULT_ENCODING, false);
	}

	public static String toXML(Document doc, String encoding, boolean pretty) {
		return outputter(encoding, pretty).outputString(doc);
	}

	public static String toXML(Element element, String encoding, boolean pretty) {
		return outputter(encoding, pretty).outputString(element);
	}
}
