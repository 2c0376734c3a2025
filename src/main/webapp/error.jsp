<%@ page contentType="text/html; charset=UTF-8" import="org.jdom.Document,cn.welnetor.jraf.util.JDomUtil" %>
<%-- error page (welnetor.errpage): the message in ERROR_MESSAGE, the result document, if any, in xmlDoc --%>
<%
	String msg = (String) request.getAttribute("ERROR_MESSAGE");
	Document doc = (Document) request.getAttribute("xmlDoc");
%>
<html><head><title>JRAF error</title></head>
<body>
<h2>Error</h2>
<p class="error"><%= null == msg ? "" : msg.replace("&", "&amp;").replace("<", "&lt;").replace("\\n", "<br>") %></p>
<% if (null != doc) { %><pre><%= JDomUtil.toXML(doc).replace("&", "&amp;").replace("<", "&lt;") %></pre><% } %>
<p><a href="javascript:history.go(-1)">Back</a></p>
</body></html>
