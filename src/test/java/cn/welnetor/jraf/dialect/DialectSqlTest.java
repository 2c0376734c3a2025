package cn.welnetor.jraf.dialect;

import static org.junit.Assert.assertEquals;

import cn.welnetor.jraf.conf.WelneTorConfig;
import cn.welnetor.jraf.db.PlatformDao;
import cn.welnetor.jraf.test.TestDb;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.junit.Test;

/** Paging SQL of other dialects (no server: a connection that records the SQL), and MySQLDialect DDL on MariaDB */
public class DialectSqlTest {

	private final List sqls = new ArrayList();

	/** Every count query answers 25 rows, every page query none */
	private class Recorder implements InvocationHandler {
		private boolean counted;

		Object make(Class type) {
			return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {type}, this);
		}

		public Object invoke(Object proxy, Method m, Object[] args) {
			String name = m.getName();
			if ("prepareStatement".equals(name)) {
				sqls.add(args[0]);
				counted = !((String) args[0]).startsWith("select count");
				return make(PreparedStatement.class);
			}
			if ("executeQuery".equals(name)) {
				return make(ResultSet.class);
			}
			if ("getMetaData".equals(name)) {
				return make(ResultSetMetaData.class);
			}
			if ("next".equals(name)) {
				return Boolean.valueOf(!counted && (counted = true));
			}
			if ("getInt".equals(name)) {
				return new Integer(25);
			}
			Class t = m.getReturnType();
			return t == boolean.class ? Boolean.FALSE : t == int.class ? (Object) new Integer(0) : null;
		}
	}

	private Element page(Dialect d) throws Exception {
		sqls.clear();
		d.connection = (Connection) new Recorder().make(Connection.class);
		d.inTransaction = true;
		d.setSql("select * from t where a = ? order by t.id desc");
		ArrayList binds = new ArrayList();
		binds.add("x");
		d.setBindValues(binds);
		return d.executeQuerySql(10, 2).getChild("PageInfo");
	}

	@Test
	public void pagingSqlOfOracleAndDb2() throws Exception {
		TestDb.init();
		Element info = page(new OracleDialect());
		assertEquals("select count(*) from ( select * from t where a = ?  )", sqls.get(0));
		assertEquals("select * from ( select row_.*, rownum rownum_ from (select * from t where a = ? order by t.id desc)"
				+ " row_ where rownum <= 20) where rownum_ > 10", sqls.get(1));
		assertEquals("25", info.getChildText("RecordCount"));
		assertEquals("3", info.getChildText("PageCount"));
		assertEquals("2", info.getChildText("PageNo"));

		info = page(new DB2Dialect());
		assertEquals("select count(*) from ( select * from t where a = ?  )", sqls.get(0));
		assertEquals("3", info.getChildText("PageCount"));
	}

	@Test
	public void sybasePagePastTheTempCountIsNumberedInOrder() throws Exception {
		TestDb.init();
		WelneTorConfig.getConfiguration().addProperty("sybase.tmpcount", "15");
		assertEquals("3", page(new SybaseDialect()).getChildText("PageCount"));
		assertEquals("select * ,query_id=IDENTITY(10) INTO #querytmpt FROM (select * from t where a = ?  ) as querytp order by id desc",
				sqls.get(1));
	}

	@Test
	public void mysqlTableDdlAndMetadataOnMariaDb() throws Exception {
		TestDb.sql("DROP TABLE IF EXISTS t_ddl_test");
		PlatformDao dao = new PlatformDao();
		Dialect d = dao.getDialect();
		List cols = new ArrayList();
		cols.add(col("id", "BIGINT", "19", "false", "Key"));
		cols.add(col("label", "VARCHAR", "20", "true", "Label"));
		dao.setSql(d.createTable("jraf", "t_ddl_test", cols));
		dao.executeTransactionSql();
		d.addTableComment("jraf", "t_ddl_test", "DDL test");

		dao.setSql(d.getColumnsByTblSql() + " order by C.ordinal_position");
		ArrayList binds = new ArrayList();
		binds.add("t_ddl_test");
		binds.add("jraf");
		dao.setBindValues(binds);
		Element data = dao.executeQuerySql(-1, 1);
		Element id = data.getChild("Record");
		assertEquals("bigint", id.getChildText("data_type"));
		assertEquals("false", id.getChildText("allownull"));
		assertEquals("Key", id.getChildText("column_desc"));
		assertEquals("long", d.getJrafTypeByDataType("bigint"));

		dao.setSql(d.getAllTablesSql());
		boolean found = false;
		List tables = dao.executeQuerySql(-1, 1).getChildren("Record");
		for (int i = 0; i < tables.size(); i++) {
			Element t = (Element) tables.get(i);
			found |= "t_ddl_test".equals(t.getChildText("table_name")) && "DDL test".equals(t.getChildText("table_desc"));
		}
		assertEquals(true, found);

		// a column in two keys is still one column
		TestDb.sql("ALTER TABLE t_ddl_test ADD UNIQUE KEY u_id (id), ADD UNIQUE KEY u_id_label (id, label)");
		dao.setSql(d.getColumnsByTblSql());
		dao.setBindValues(binds);
		assertEquals(2, dao.executeQuerySql(-1, 1).getChildren("Record").size());
		TestDb.sql("DROP TABLE t_ddl_test");
	}

	private static Element col(String name, String type, String width, String allowNull, String desc) {
		Element e = new Element("Record");
		e.addContent(new Element("column_name").setText(name));
		e.addContent(new Element("data_type").setText(type));
		e.addContent(new Element("data_width").setText(width));
		e.addContent(new Element("allownull").setText(allowNull));
		e.addContent(new Element("column_desc").setText(desc));
		return e;
	}
}
