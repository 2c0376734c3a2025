<%@ page contentType="text/html; charset=UTF-8" import="java.util.List,org.jdom.Document,org.jdom.Element,cn.welnetor.jraf.util.JDomUtil" %>
<%-- Flow page of the demo subsystem: shows the result document (request attribute xmlDoc) --%>
<%!
	static String esc(String s) {
		return null == s ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
%>
<html><head><title>JRAF demo</title></head>
<body>
<%
	Document doc = (Document) request.getAttribute("xmlDoc");
	Element root = null == doc ? null : doc.getRootElement();
	Element res = null == root ? null : root.getChild("Response");
	if (null == res) {
		out.println("<p>No result document.</p>");
	} else {
		out.println("<h2>" + esc(root.getChildText("SysName")) + "." + esc(root.getChildText("OprID")) + "."
				+ esc(root.getChildText("Action")) + " result=" + esc(res.getAttributeValue("result")) + "</h2>");
		List msgs = res.getChild("Hint").getChildren();
		for (int i = 0; i < msgs.size(); i++) out.println("<p class='hint'>" + esc(((Element) msgs.get(i)).getText()) + "</p>");
		msgs = res.getChild("Error").getChildren();
		for (int i = 0; i < msgs.size(); i++) out.println("<p class='error'>" + esc(((Element) msgs.get(i)).getText()) + "</p>");
		Element data = res.getChild("Data");
		List recs = null == data ? null : data.getChildren("Record");
		if (null != recs && recs.size() > 0) {
			out.println("<table border='1'>");
			for (int i = 0; i < recs.size(); i++) {
				List cols = ((Element) recs.get(i)).getChildren();
				if (0 == i) {
					out.print("<tr>");
					for (int j = 0; j < cols.size(); j++) out.print("<th>" + esc(((Element) cols.get(j)).getName()) + "</th>");
					out.println("</tr>");
				}
				out.print("<tr>");
				for (int j = 0; j < cols.size(); j++) out.print("<td>" + esc(((Element) cols.get(j)).getText()) + "</td>");
				out.println("</tr>");
			}
			out.println("</table>");
		}
		out.println("<pre>" + esc(JDomUtil.toXML(doc)) + "</pre>");
	}
%>
</body></html>
