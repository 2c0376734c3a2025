<%@ page contentType="text/html; charset=UTF-8" %>
<%-- Field template: the code between the start and end marks (each on a line of its own in the JspC output) runs with the field row's columns, htmlTagName, onChange, onChange2, changeScript and out --%>
<% %><!-- start --><% %><tr><td><%=zwm%></td><td><input type="text" name="<%=htmlTagName%>" maxlength="<%=cd%>" <%=onChange%>/><%=changeScript%></td></tr>
<% %><!-- end --><% %>
