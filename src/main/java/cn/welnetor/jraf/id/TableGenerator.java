package cn.welnetor.jraf.id;

import cn.welnetor.jraf.db.PlatformDao;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.jdom.Element;

/**
 * 按表计数的主键(缺省的主键生成方式)，计数保存在表 jraf_sequence(name, seq_value) 中，
 * 在独立的事务中加一，多个JVM之间也不会重复。
 */
public class TableGenerator implements IdentifierGenerator {

	public Object generate(String table) throws Exception {
		return new Long(next(table));
	}

	/** 每天从1重新计数 */
	public Object genToday(String table) throws Exception {
		return new Long(next(table + "." + new SimpleDateFormat("yyyyMMdd").format(new Date())));
	}

	private long next(String name) throws Exception {
		PlatformDao dao = new PlatformDao(true);
		try {
			dao.beginTransaction();
			ArrayList binds = new ArrayList();
			binds.add(name);
			dao.setSql("UPDATE jraf_sequence SET seq_value = seq_value + 1 WHERE name = ?");
			dao.setBindValues(binds);
			if (0 == dao.executeTransactionSql()) {
				dao.setSql("INSERT INTO jraf_sequence (name, seq_value) VALUES (?, 1)");
				dao.setBindValues(binds);
				dao.executeTransactionSql();
			}
			dao.setSql("SELECT seq_value FROM jraf_sequence WHERE name = ?");
			dao.setBindValues(binds);
			Element data = dao.executeQuerySql(-1, 1);
			long value = Long.parseLong(data.getChild("Record").getChildText("seq_value"));
			dao.commitTransaction();
			return value;
		} catch (Exception e) {
			dao.rollBack();
			throw e;
		}
	}
}
