<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="initag" prefix="ini" %>
<html>
<body>
<h1><ini:getProperty file="/WEB-INF/app.properties" name="title"/></h1>
<p>Size: <ini:getProperty file="/WEB-INF/app.properties" name="size">medium (default)</ini:getProperty></p>
<p>Greeting for your language: <ini:getProperty baseName="msgs" name="greeting"/></p>
<p>Greeting in French: <ini:getProperty baseName="msgs" name="greeting" locale="<%= java.util.Locale.FRENCH %>"/></p>
<p>Java version: <ini:getProperty name="java.version"/></p>
<ini:getProperty id="color" file="/WEB-INF/app.properties" name="color"/>
<p>Color from a variable: <%= color %></p>

<h2>app.properties</h2>
<ul>
<ini:forEachKey file="/WEB-INF/app.properties"><li>${key} = ${value}</li>
</ini:forEachKey></ul>

<h2>msgs bundle</h2>
<ul>
<ini:forEachKey baseName="msgs" varKey="msgKey" varValue="msgText"><li><%= msgKey %> = <%= msgText %></li>
</ini:forEachKey></ul>

<h2>System properties</h2>
<ul>
<ini:forEachKey><li>${key} = ${value}</li>
</ini:forEachKey></ul>
</body>
</html>
