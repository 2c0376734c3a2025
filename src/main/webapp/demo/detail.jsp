<%@ include file="show.jsp" %>
