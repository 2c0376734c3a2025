package cn.welnetor.system.pcmc.sm;

import cn.welnetor.jraf.util.DaoUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.jdom.Document;
import org.jdom.Element;

/**
 * 动作、列和行的权限，读表 jraf_permission(userid, sysname, oprid, action, hidecols, rowcond)：
 * 有一行即可执行该动作(accredit)；hidecols 为逗号分隔的隐藏列(colacc)；rowcond 为追加的查询条件(rowacc)。
 */
public final class SmPermissionBean {

	public static boolean checkActionPms(Document doc) {
		return null != findPermission(doc);
	}

	/** 去掉响应中用户无权看到的列 */
	public static void checkColPms(Document doc) {
		Element pms = findPermission(doc);
		String hidden = null == pms ? null : pms.getChildTextTrim("hidecols");
		Element data = doc.getRootElement().getChild("Response").getChild("Data");
		if (null == hidden || null == data) {
			return;
		}
		StringTokenizer st = new StringTokenizer(hidden.toLowerCase(), ", ");
		while (st.hasMoreTokens()) {
			String col = st.nextToken();
			Element fields = null == data.getChild("Metadata") ? null : data.getChild("Metadata").getChild("Fields");
			if (null != fields) {
				for (Iterator it = fields.getChildren("Field").iterator(); it.hasNext();) {
					if (col.equals(((Element) it.next()).getAttributeValue("fieldname"))) {
						it.remove();
					}
				}
			}
			List records = data.getChildren("Record");
			for (int i = 0; i < records.size(); i++) {
				((Element) records.get(i)).removeChildren(col);
			}
		}
	}

	/** 行权限：返回要追加的SQL条件，无则返回空串 */
	public static String checkRowPms(String userid, String sys, String opr, String action) {
		Element pms = findPermission(userid, sys, opr, action);
		String cond = null == pms ? null : pms.getChildTextTrim("rowcond");
		return null == cond || "".equals(cond) ? "" : "(" + cond + ")";
	}

	private static Element findPermission(Document doc) {
		Element root = doc.getRootElement();
		Element session = root.getChild("Session");
		return findPermission(null == session ? null : session.getChildTextTrim("userid"),
				root.getChildTextTrim("SysName"), root.getChildTextTrim("OprID"), root.getChildTextTrim("Action"));
	}

	private static Element findPermission(String userid, String sys, String opr, String action) {
		try {
			ArrayList binds = new ArrayList();
			binds.add(userid);
			binds.add(sys);
			binds.add(opr);
			binds.add(action);
			return DaoUtil.getOneRecord("SELECT hidecols, rowcond FROM jraf_permission WHERE userid = ? AND sysname = ? AND oprid = ? AND action = ?", binds);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
