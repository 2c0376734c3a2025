/*
 * Runs real requests through a JSP written into the webapp copy. The JSP calls cycle, which builds
 * the packet from the request and finds the action's config element. It runs BasicOperation when
 * the action's base is a transaction and BasicQuery otherwise, then forwards the result to the
 * Flow's Forward path. The test adds, lists, edits, reads and removes demo items named cyc-…,
 * clearing those rows before and after.
 */
package cn.welnetor.jraf.impl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.welnetor.jraf.db.BasicOperation;
import cn.welnetor.jraf.db.BasicQuery;
import cn.welnetor.jraf.test.TestDb;
import cn.welnetor.jraf.test.WebAppCopy;
import cn.welnetor.jraf.test.WebAppServer;
import cn.welnetor.jraf.util.ConfigDocument;
import cn.welnetor.jraf.util.Crypto;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Document;
import org.jdom.Element;
import org.junit.AfterClass;
import org.junit.Test;

/** XmlActionHandler's steps past the licence gate for real requests in the webapp: packet, BasicOperation/BasicQuery on MariaDB, Flow page */
public class ActionCycleTest {

	/** Called by t/cycle.jsp with the container's request */
	public static void cycle(HttpServletRequest req, HttpServletResponse res) throws Exception {
		// The query's sysName, oprID and actions parameters become the SysName, OprID and Action
		// read from the packet root below.
		Document doc = ActionDocumentBuilder.getDocumentFromRequest(req);
		Element root = doc.getRootElement();
		Element act = ConfigDocument.getActionElement(root.getChildText("SysName"), root.getChildText("OprID"), root.getChildText("Action"));
		Document result = ConfigDocument.isBasicTrans(act.getAttributeValue("base")) ? new BasicOperation().doPost(doc)
				: new BasicQuery().doPost(doc);
		new XmlActionHandler().forward2(req, res, result, act.getChild("Flow").getChild("Forward").getAttributeValue("path"), "0");
	}

	@AfterClass
	public static void stop() throws Exception {
		// Stops the shared server once all tests are done, then removes the rows this test added.
		WebAppServer.stop();
		TestDb.sql("DELETE FROM demo_item WHERE name LIKE 'cyc-%'");
	}

	private static String page(String query) throws Exception {
		return WebAppServer.get("/t/cycle.jsp?sysName=demo&oprID=item&" + query);
	}

	@Test
	public void addListEditDetailRemove() throws Exception {
		TestDb.sql("DELETE FROM demo_item WHERE name LIKE 'cyc-%'");
		File web = WebAppCopy.start();
		WebAppCopy.write(new File(web, "t/cycle.jsp"), "<% cn.welnetor.jraf.impl.ActionCycleTest.cycle(request, response); %>");

		// The repeated name and qty parameters add two rows in one request.
		String added = page("actions=add&name=cyc-pen&qty=2&name=cyc-ink&qty=5");
		assertTrue(added, added.startsWith("200\n") && added.contains("demo.item.add result=0"));
		// The first numeric cell of the answer is taken as an id; the detail below shows qty 2, so
		// it is cyc-pen's row.
		Matcher id = Pattern.compile("<td>(\\d+)</td>").matcher(added);
		assertTrue(added, id.find());

		String list = page("actions=list&name=cyc-&SortField=qty&SortDir=desc");
		// Sorting comes from the SortField and SortDir parameters: ink (qty 5) lists before pen
		// (qty 2).
		assertTrue(list, list.indexOf("<td>cyc-ink</td>") > 0 && list.indexOf("<td>cyc-ink</td>") < list.indexOf("<td>cyc-pen</td>"));

		assertTrue(page("actions=edit&id=" + id.group(1) + "&name=cyc-quill").contains("result=0"));
		// an action name encrypted with the session user's key (none: the default key) is decoded
		String detail = page("actions=" + Crypto.encodeByKey("o0slky0o", "detail") + "&id=" + id.group(1));
		assertTrue(detail, detail.contains("<td>cyc-quill</td>") && detail.contains("<td>2</td>"));

		assertTrue(page("actions=remove&id=" + id.group(1)).contains("result=0"));
		list = page("actions=list&name=cyc-");
		assertTrue(list, list.contains("<td>cyc-ink</td>"));
		// Only ink remains: pen was renamed to quill and then removed.
		assertFalse(list, list.contains("<td>cyc-quill</td>") || list.contains("<td>cyc-pen</td>"));
	}
}
