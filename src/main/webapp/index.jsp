<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>JRAF</title></head>
<body><h1>JRAF</h1><p>The JRAF web application is running.</p></body></html>
