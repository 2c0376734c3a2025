package cn.welnetor.jraf.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.welnetor.jraf.test.TestDb;
import cn.welnetor.jraf.util.DaoUtil;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.jdom.Element;
import org.junit.Test;

/** The PlatformDao API business code uses, on MariaDB */
public class PlatformDaoTest {

	private static ArrayList binds(Object a) {
		ArrayList l = new ArrayList();
		l.add(a);
		return l;
	}

	@Test
	public void insertWithKeyBindQueryAndRollback() throws Exception {
		TestDb.sql("DELETE FROM demo_note");
		PlatformDao dao = new PlatformDao();
		dao.setSql("INSERT INTO demo_note (text) VALUES (?)");
		dao.setBindValues(binds("hello"));
		long id = dao.executeInsertSql(true, "demo_note", "id", Types.BIGINT);
		assertTrue(id > 0);
		Element rec = DaoUtil.getOneRecord("SELECT id, text AS note FROM demo_note WHERE id = ?", binds(new Long(id)));
		assertEquals("hello", rec.getChildText("note"));

		// a table row through the subsystem config: autoinc key, gen="datetime" field
		Element data = new Element("Data").setAttribute("sysName", "demo").setAttribute("name", "demo_note");
		data.addContent(new Element("text").setText("second"));
		Long key = (Long) dao.insertOneRecordSeqPk(data);
		assertEquals(id + 1, key.longValue());
		assertEquals(19, DaoUtil.getOneRecord("SELECT created FROM demo_note WHERE id = ?", binds(key))
				.getChildText("created").length());

		dao = new PlatformDao();
		dao.beginTransaction();
		dao.setSql("INSERT INTO demo_note (text) VALUES (?)");
		dao.setBindValues(binds("undone"));
		dao.executeTransactionSql();
		dao.rollBack();
		assertNull(DaoUtil.getOneRecord("SELECT id FROM demo_note WHERE text = ?", binds("undone")));

		// after a commit the transaction is over: the next statement gives its connection back
		dao = new PlatformDao();
		dao.beginTransaction();
		dao.setSql("INSERT INTO demo_note (text) VALUES (?)");
		dao.setBindValues(binds("kept"));
		dao.executeTransactionSql();
		dao.commitTransaction();
		dao.setSql("SELECT id FROM demo_note WHERE text = ?");
		dao.setBindValues(binds("kept"));
		assertEquals(1, dao.executeQuerySql(-1, 1).getChildren("Record").size());
		Field held = ConnectionDispenser.class.getDeclaredField("connections");
		held.setAccessible(true);
		assertEquals(0, ((ConnectionDispenser.Connections) ((ThreadLocal) held.get(null)).get()).size());
	}

	@Test
	public void storedProcedureWithOutParameter() throws Exception {
		TestDb.sql("DROP PROCEDURE IF EXISTS jraf_test_add",
				"CREATE PROCEDURE jraf_test_add(IN a INT, IN b INT, OUT c INT) SET c = a + b");
		StoredProc sp = new StoredProc();
		sp.setName("jraf_test_add");
		sp.addInParam(Types.INTEGER, "2", 1);
		sp.addInParam(Types.INTEGER, "3", 2);
		sp.addOutParam(Types.INTEGER, 3);
		PlatformDao dao = new PlatformDao();
		dao.setStoredProc(sp);
		assertEquals("5", dao.executeStoredProc().getChild("Result").getChildText("Param_3"));

		// a value that is no number for a numeric parameter fails the call, not a half-empty result
		sp = new StoredProc();
		sp.setName("jraf_test_add");
		sp.addInParam(Types.INTEGER, "two", 1);
		sp.addInParam(Types.INTEGER, "3", 2);
		sp.addOutParam(Types.INTEGER, 3);
		dao.setStoredProc(sp);
		try {
			dao.executeStoredProc();
			fail("a non-numeric INTEGER parameter was taken");
		} catch (SQLException e) {
			assertTrue(e.getCause() instanceof NumberFormatException);
		}
	}
}
