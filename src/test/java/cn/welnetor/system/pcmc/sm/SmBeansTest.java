/*
 * Inserts two demo items through BasicOperation, writes an audit record of that response with
 * LogBean and reads it back from jraf_log. It then checks the permission row in jraf_permission
 * for u_sm. That row names the action mine on demo/item, the column qty and the condition qty > 5.
 * The action checks must follow it, and a query result must be cut to the matching row with qty
 * removed.
 */
package cn.welnetor.system.pcmc.sm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.welnetor.jraf.db.BasicOperation;
import cn.welnetor.jraf.db.BasicQuery;
import cn.welnetor.jraf.test.TestDb;
import cn.welnetor.jraf.util.DaoUtil;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.junit.Test;

/** Audit log of a base write and the action/row/column permissions of jraf_permission */
public class SmBeansTest {

	@Test
	public void auditLogAndPermissions() throws Exception {
		TestDb.sql("DELETE FROM demo_item", "DELETE FROM jraf_log WHERE userid = 'u_sm'",
				"DELETE FROM jraf_permission WHERE userid = 'u_sm'",
				"INSERT INTO jraf_permission VALUES ('u_sm', 'demo', 'item', 'mine', 'qty', 'qty > 5')");
		Document ins = TestDb.packet("demo", "item", "add", "u_sm");
		Element data = ins.getRootElement().getChild("Request").getChild("Data");
		// The pairs give two records, a with qty 1 and b with qty 9, so only b meets qty > 5.
		data.addContent(new Element("name").setText("a")).addContent(new Element("qty").setText("1"));
		data.addContent(new Element("name").setText("b")).addContent(new Element("qty").setText("9"));
		ins = new BasicOperation().doPost(ins);
		LogBean.writeLog(ins);
		List keys = ins.getRootElement().getChild("Response").getChild("Data").getChildren("Record");
		ArrayList binds = new ArrayList();
		binds.add("u_sm");
		Element log = DaoUtil.getOneRecord("SELECT * FROM jraf_log WHERE userid = ?", binds);
		assertEquals("demo_item", log.getChildText("tablename"));
		// pkinfo joins the generated ids of both inserts in order, e.g. ids 7 and 8 give
		// "id=7;id=8".
		assertEquals("id=" + ((Element) keys.get(0)).getChildText("id") + ";id=" + ((Element) keys.get(1)).getChildText("id"),
				log.getChildText("pkinfo"));
		assertEquals("0", log.getChildText("result"));

		assertTrue(SmPermissionBean.checkActionPms(TestDb.packet("demo", "item", "mine", "u_sm")));
		// u_sm has no permission row for list, so it is refused while mine passes.
		assertFalse(SmPermissionBean.checkActionPms(TestDb.packet("demo", "item", "list", "u_sm")));
		Document list = new BasicQuery().doPost(TestDb.packet("demo", "item", "mine", "u_sm"));
		// checkColPms changes the queried document in place; the assertions read that same object
		// afterwards.
		SmPermissionBean.checkColPms(list);
		Element rs = list.getRootElement().getChild("Response").getChild("Data");
		assertEquals(1, rs.getChildren("Record").size());
		assertEquals("b", rs.getChild("Record").getChildText("name"));
		assertNull(rs.getChild("Record").getChild("qty"));
		// The metadata loses the qty field as well, leaving two fields.
		assertEquals(2, rs.getChild("Metadata").getChild("Fields").getChildren("Field").size());
	}
}
