package cn.welnetor.jraf.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.welnetor.jraf.test.TestDb;
import cn.welnetor.jraf.util.DaoUtil;

import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.junit.Before;
import org.junit.Test;

/** Base actions of the shipped demo subsystem through BasicOperation/BasicQuery.doPost on MariaDB */
public class BasicOperationTest {

	@Before
	public void clean() throws Exception {
		TestDb.sql("DELETE FROM demo_item", "DELETE FROM demo_note", "DELETE FROM demo_order", "DELETE FROM demo_order_line");
	}

	private static Document packet(String opr, String action, String[][] fields) throws Exception {
		Document doc = TestDb.packet("demo", opr, action, "u1");
		Element data = doc.getRootElement().getChild("Request").getChild("Data");
		for (int i = 0; i < fields.length; i++) {
			data.addContent(new Element(fields[i][0]).setText(fields[i][1]));
		}
		return doc;
	}

	private static Element response(Document doc) {
		return doc.getRootElement().getChild("Response");
	}

	private static int count() throws Exception {
		Document doc = new BasicQuery().doPost(packet("item", "all", new String[0][]));
		return response(doc).getChild("Data").getChildren("Record").size();
	}

	@Test
	public void insertListDetailUpdateDelete() throws Exception {
		Document ins = new BasicOperation().doPost(packet("item", "add",
				new String[][] {{"name", "apple"}, {"qty", "5"}, {"name", "banana"}, {"qty", "7"}}));
		assertEquals("0", response(ins).getAttributeValue("result"));
		List keys = response(ins).getChild("Data").getChildren("Record");
		assertEquals(2, keys.size());
		String id1 = ((Element) keys.get(0)).getChildText("id");
		String id2 = ((Element) keys.get(1)).getChildText("id");
		assertEquals(Long.parseLong(id1) + 1, Long.parseLong(id2));

		// paged and sorted by the request, then filtered by the Query/Field conditions
		Document list = packet("item", "list", new String[0][]);
		Element page = list.getRootElement().getChild("Request").getChild("PageInfo");
		page.getChild("PageSize").setText("1");
		page.addContent(new Element("SortField").setText("qty")).addContent(new Element("SortDir").setText("desc"));
		Element data = response(new BasicQuery().doPost(list)).getChild("Data");
		assertEquals("2", data.getChild("PageInfo").getChildText("RecordCount"));
		assertEquals("2", data.getChild("PageInfo").getChildText("PageCount"));
		assertEquals("banana", data.getChild("Record").getChildText("name"));
		assertEquals("name", ((Element) data.getChild("Metadata").getChild("Fields").getChildren("Field").get(1))
				.getAttributeValue("fieldname"));
		data = response(new BasicQuery().doPost(packet("item", "list", new String[][] {{"name", "app"}, {"qty", "5"}})))
				.getChild("Data");
		assertEquals("1", data.getChild("PageInfo").getChildText("RecordCount"));
		assertEquals(id1, data.getChild("Record").getChildText("id"));

		Document upd = new BasicOperation().doPost(packet("item", "edit", new String[][] {{"id", id1}, {"name", "apricot"}}));
		assertEquals("0", response(upd).getAttributeValue("result"));
		Element rec = response(new BasicQuery().doPost(packet("item", "detail", new String[][] {{"id", id1}})))
				.getChild("Data").getChild("Record");
		assertEquals("apricot", rec.getChildText("name"));
		assertEquals("5", rec.getChildText("qty"));

		Document del = new BasicOperation().doPost(packet("item", "remove", new String[][] {{"id", id2}}));
		assertEquals("0", response(del).getAttributeValue("result"));
		assertEquals(1, count());
	}

	@Test
	public void failedInsertsWriteNothing() throws Exception {
		Document bad = new BasicOperation().doPost(packet("item", "add", new String[][] {{"name", "pear"}, {"qty", "many"}}));
		assertEquals("-1", response(bad).getAttributeValue("result"));
		assertTrue(response(bad).getChild("Error").getValue().indexOf("\u65b0\u589e\u6570\u636e\u5931\u8d25") >= 0);
		// the second row repeats the first row's key: the first must be rolled back
		Document dup = new BasicOperation().doPost(packet("item", "add",
				new String[][] {{"id", "900"}, {"name", "a"}, {"id", "900"}, {"name", "b"}}));
		assertEquals("-1", response(dup).getAttributeValue("result"));
		assertEquals(0, count());
		// identity keys insert row by row: the bad date of the second row must undo the first
		Element notes = new Element("Data");
		notes.addContent(new Element("text").setText("n1")).addContent(new Element("created").setText("2024-01-01"));
		notes.addContent(new Element("text").setText("n2")).addContent(new Element("created").setText("someday"));
		try {
			BasicOperation.insert("demo", "demo_note", notes);
			fail();
		} catch (IllegalArgumentException e) {
		}
		assertNull(DaoUtil.getOneRecord("SELECT id FROM demo_note WHERE text = 'n1'", null));
	}

	@Test
	public void masterDetailInsertAndDetail() throws Exception {
		Document ins = new BasicOperation().doPost(packet("order", "add", new String[][] {{"title", "first"},
				{"product", "pen"}, {"amount", "2"}, {"product", "ink"}, {"amount", "3"}}));
		assertEquals("0", response(ins).getAttributeValue("result"));
		Document det = new BasicQuery().doPost(packet("order", "detail", new String[][] {{"title", "first"}}));
		Element data = response(det).getChild("Data");
		assertEquals("first", data.getChild("Record").getChildText("title"));
		Element lines = data.getChild("Data");
		assertEquals(2, lines.getChildren("Record").size());
		assertEquals(data.getChild("Record").getChildText("order_id"), lines.getChild("Record").getChildText("order_id"));
		// a title is looked up as it was written, backslash and all, and an order by its key
		new BasicOperation().doPost(packet("order", "add", new String[][] {{"title", "C:\\tmp\\"}, {"product", "pen"}, {"amount", "1"}}));
		det = new BasicQuery().doPost(packet("order", "detail", new String[][] {{"title", "C:\\tmp\\"}}));
		assertEquals("0", response(det).getAttributeValue("result"));
		String orderId = response(det).getChild("Data").getChild("Record").getChildText("order_id");
		det = new BasicQuery().doPost(packet("order", "detail", new String[][] {{"order_id", orderId}}));
		assertEquals("C:\\tmp\\", response(det).getChild("Data").getChild("Record").getChildText("title"));
	}
}
