<%@ page contentType="text/html; charset=UTF-8" %>
<%-- Page template of GenPage: the code between the start and end marks (each on a line of its own in the JspC output) runs with ymclm, fieldsize, fields and out --%>
<% %><!-- start --><% %><\%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title><%=ymclm%></title></head>
<body>
<form name="<%=ymclm%>" method="post">
<table>
<% for (int i = 0; i < fieldsize; i++) { %>
<%=fields.getContent(i, "input")%>
<% } %>
</table>
</form>
</body></html>
<% %><!-- end --><% %>
