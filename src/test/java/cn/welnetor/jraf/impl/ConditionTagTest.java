/*
 * forward builds a one-record result document whose result comes from parameter r and passes it to
 * XmlActionHandler.forward2 for /t/tags.jsp. That page shows condition bodies under several xpath
 * tests, including tests nested in an xpath tag and a session-scoped test. The expected output
 * fixes which bodies render. A last direct request to tags.jsp shows the tags reading the document
 * last forwarded in the session.
 */
package cn.welnetor.jraf.impl;

import static org.junit.Assert.assertEquals;

import cn.welnetor.jraf.test.WebAppCopy;
import cn.welnetor.jraf.test.WebAppServer;
import cn.welnetor.jraf.util.JDomUtil;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

/** condition and xpath tags on a JSP that XmlActionHandler forwarded a result document to */
public class ConditionTagTest {

	/** Called by the test's t/fwd.jsp: forwards a result document (result = parameter r) as the action cycle does */
	public static void forward(HttpServletRequest req, HttpServletResponse res) throws Exception {
		new XmlActionHandler().forward2(req, res, JDomUtil.getDocument("<DataPacket><Response result=\""
				+ req.getParameter("r") + "\"><Data><Record><name>apple</name></Record></Data></Response></DataPacket>"),
				"/t/tags.jsp", "0");
	}

	@Test
	public void bodiesShownOnlyWhereTheTestHolds() throws Exception {
		File web = WebAppCopy.start();
		WebAppCopy.write(new File(web, "t/fwd.jsp"), "<% cn.welnetor.jraf.impl.ConditionTagTest.forward(request, response); %>");
		// Shared attribute that tests the Response's result value.
		String r = "xpath=\"/DataPacket/Response/@result\"";
		WebAppCopy.write(new File(web, "t/tags.jsp"), "<%@ taglib prefix=\"sl\" uri=\"/WEB-INF/jraf.tld\" %>"
				+ "<sl:condition " + r + " equalsValue=\"0\">[ok]</sl:condition>"
				+ "<sl:condition " + r + " notEqualsValue=\"0\">[failed]</sl:condition>"
				+ "<sl:condition xpath=\"//Error\" equalsValue=\"\">[noerror]</sl:condition>"
				+ "<sl:condition xpath=\"//Error\" notEqualsValue=\"\">[error]</sl:condition>"
				+ "<sl:xpath xpath=\"//Record\"><sl:condition xpath=\"name\" equalsValue=\"apple\">[apple]</sl:condition>"
				+ "<sl:condition xpath=\"name\" equalsValue=\"pear\">[pear]</sl:condition></sl:xpath>"
				+ "<sl:condition " + r + " equalsValue=\"-1\" scope=\"session\">[lastfailed]</sl:condition>");
		// With r=-1 the failed branch shows. There is no Error element, so equalsValue "" holds.
		// Inside the Record xpath, "name" is relative and matches apple. The session-scoped test
		// also sees -1.
		assertEquals("200\n[failed][noerror][apple][lastfailed]", WebAppServer.get("/t/fwd.jsp?r=-1"));
		// With r=0 the session-scoped test now sees the latest forwarded result, so [lastfailed]
		// disappears.
		assertEquals("200\n[ok][noerror][apple]", WebAppServer.get("/t/fwd.jsp?r=0"));
		// not forwarded: the document last forwarded in the session
		assertEquals("200\n[ok][noerror][apple]", WebAppServer.get("/t/tags.jsp"));
	}
}
