package cn.welnetor.jraf.id;

import cn.welnetor.jraf.db.PlatformDao;

import org.jdom.Element;

/**
 * 从数据库序列取下一个值(只用于支持序列的数据库方言)。
 */
public class SequenceGenerator implements IdentifierGenerator {

	public Object generate(String sequenceName) throws Exception {
		PlatformDao dao = new PlatformDao();
		try {
			dao.setSql(dao.getDialect().getSequenceNextValString(sequenceName));
			Element record = dao.executeQuerySql(-1, 1).getChild("Record");
			return Long.valueOf(((Element) record.getChildren().get(0)).getTextTrim());
		} finally {
			dao.releaseConnection();
		}
	}
}
