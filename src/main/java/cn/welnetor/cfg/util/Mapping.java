/*
 * Loads `businesscfg.xml` from the home path into four static maps. Each child of the XML root
 * becomes one entry, keyed by the lowercased element name, with its lowercased OPNAME, TBNAME,
 * NONAME and TRNAME values. Each getter runs `init` when the map it reads is still null, then
 * builds a name, often by adding a suffix to the table name. The fixed error-message suffixes
 * follow.
 */
package cn.welnetor.cfg.util;

import cn.welnetor.jraf.util.FileUtil;
import cn.welnetor.jraf.util.JDomUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;

public final class Mapping {
	private Mapping() {
	}

	/**
	 * Each map is replaced as a whole by init and never changed in place.
	 */
	private static volatile Map opNames;

	private static volatile Map tbNames;

	private static volatile Map noNames;
	
	private static volatile Map trNames;

	/**
	 * If the file or its entries are missing, init prints a notice and leaves the maps as they
	 * were. On a first call they stay null, so the calling getter's lookup then throws
	 * NullPointerException.
	 */
	public static void init() {
		Document doc = JDomUtil.getDocumentByFile(FileUtil.getHomePath()
				+ "businesscfg.xml");
		if (doc == null) {
			System.out.println("请配置businesscfg.xml");
			return;
		}
		List buss = doc.getRootElement().getChildren();
		if (buss == null || buss.size() <= 0) {
			System.out.println("请配置businesscfg.xml");
			return;
		}
		// 填好后才公布，其他线程不会读到空表
		HashMap ops = new HashMap();
		HashMap tbs = new HashMap();
		HashMap nos = new HashMap();
		HashMap trs = new HashMap();
		for(int i = 0; i < buss.size(); i++) {
			Element buselm = (Element)buss.get(i);
			String transactionName = buselm.getName().toLowerCase();
			String opName = buselm.getChildTextTrim("OPNAME");
			String tbName = buselm.getChildTextTrim("TBNAME");
			String noName = buselm.getChildTextTrim("NONAME");
			String trName = buselm.getChildTextTrim("TRNAME");
			ops.put(transactionName, opName == null ? opName
					: opName.toLowerCase());
			tbs.put(transactionName, tbName == null ? tbName
					: tbName.toLowerCase());
			nos.put(transactionName, noName == null ? noName
					: noName.toLowerCase());
			trs.put(transactionName, trName == null ? trName
					: trName.toLowerCase());
		}
		// Assigned only after all four maps are filled.
		tbNames = tbs;
		noNames = nos;
		trNames = trs;
		opNames = ops;
	}

	public static String getOPName(String transactionName) {
		if (opNames == null) {
			init();
		}
		// Lookups lowercase transactionName, so it must not be null.
		Object opName = opNames.get(transactionName.toLowerCase());
		return null == opName ? null : opName.toString().toLowerCase();
	}

	public static String getTRTable(String transactionName) {
		if (tbNames == null) {
			init();
		}
		// For example, TBNAME "CUST" gives "custtr". An unknown name gives "nulltr", because a
		// null value concatenates as "null".
		return (tbNames.get(transactionName.toLowerCase()) + "TR")
				.toLowerCase();
	}
	public static String getMATable(String transactionName) {
		if (tbNames == null) {
			init();
		}
		return (tbNames.get(transactionName.toLowerCase()) + "MA")
				.toLowerCase();
	}
	public static String getNoName(String transactionName) {
		if (noNames == null) {
			init();
		}
		Object noName = noNames.get(transactionName.toLowerCase());
		return null == noName ? null : noName.toString().toLowerCase();
	}
	
	public static String getTRPKName(String transactionName) {
		if (tbNames == null) {
			init();
		}
		return (tbNames.get(transactionName.toLowerCase()) + "ID")
				.toLowerCase();
	}
	public static String getMAPKName(String transactionName) {
		if (tbNames == null) {
			init();
		}
		// Works the same way with the "PK" suffix, so "CUST" gives "custpk".
		return (tbNames.get(transactionName.toLowerCase()) + "PK")
				.toLowerCase();
	}
	public static String getTRName(String transactionName) {
		if (trNames == null) {
			init();
		}
		// The only getter that returns upper case. An unknown name gives "NULL".
		return (trNames.get(transactionName.toLowerCase()) + "")
				.toUpperCase();
	}
	public static String getTBName(String transactionName) {
		if (tbNames == null) {
			init();
		}
		return (tbNames.get(transactionName.toLowerCase()) + "")
				.toLowerCase();
	}

	/**
	 * Each message constant begins with a colon.
	 */
	public static final String EQueryError = ":查询记录失败";

	public static final String EDeleteError = ":删除记录失败";

	public static final String EInsertError = ":插入记录失败";

	public static final String EUpdateError = ":更新记录失败";
	
	public static final String ENoRecordOrNoUnique = ":记录不存在或不唯一";
	
	public static final String ENoRecord = ":记录不存在";
	
	public static final String ENoUnique = ":记录不唯一";
	
	public static final String ENoPrimaryKey = ":没有主键";
}
