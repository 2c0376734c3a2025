package cn.welnetor.system.pcmc.sm;

import cn.welnetor.jraf.db.PlatformDao;
import cn.welnetor.jraf.util.ConfigDocument;
import cn.welnetor.jraf.util.JDomUtil;

import java.sql.Timestamp;
import java.util.ArrayList;

import org.jdom.Document;
import org.jdom.Element;

/**
 * 基本写操作(Insert, Update, Delete, MD*)的审计日志，写入表 jraf_log。
 * setLogPkInf 把操作的表和主键记在 Request/Data 的 logtable、logpk 属性上，writeLog 在动作结束后写一行日志。
 */
public final class LogBean {

	/** pkInfo: Object[]{字段名, 值} 的列表 */
	public static void setLogPkInf(Element data, String table, ArrayList pkInfo) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < pkInfo.size(); i++) {
			Object[] pk = (Object[]) pkInfo.get(i);
			if (sb.length() > 0) {
				sb.append(';');
			}
			sb.append(pk[0]).append('=').append(pk[1]);
		}
		data.setAttribute("logtable", table);
		data.setAttribute("logpk", sb.toString());
	}

	public static void writeLog(Document response) {
		Element root = response.getRootElement();
		if (!ConfigDocument.isLogBasicAction(root.getChild("Action").getAttributeValue("base"))) {
			return;
		}
		Element data = null == root.getChild("Request") ? null : root.getChild("Request").getChild("Data");
		Element session = root.getChild("Session");
		ArrayList binds = new ArrayList();
		binds.add(new Timestamp(System.currentTimeMillis()));
		binds.add(null == session ? null : session.getChildTextTrim("userid"));
		binds.add(root.getChildTextTrim("SysName"));
		binds.add(root.getChildTextTrim("OprID"));
		binds.add(root.getChildTextTrim("Action"));
		binds.add(root.getChild("Response").getAttributeValue("result"));
		binds.add(null == data ? null : data.getAttributeValue("logtable"));
		binds.add(null == data ? null : data.getAttributeValue("logpk"));
		binds.add(ConfigDocument.isLogXml() ? JDomUtil.toXML(response) : null);
		PlatformDao dao = null;
		try {
			dao = new PlatformDao();
			dao.setSql("INSERT INTO jraf_log (logtime, userid, sysname, oprid, action, result, tablename, pkinfo, xml)"
					+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)");
			dao.setBindValues(binds);
			dao.executeTransactionSql();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != dao) {
				dao.releaseConnection();
			}
		}
	}
}
