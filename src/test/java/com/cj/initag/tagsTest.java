/*
 * Starts one embedded Tomcat for the whole class, serving a temporary webapp that holds two
 * property files. Each test writes a JSP that uses the ini tags, requests it over HTTP through
 * page, and checks the rendered text. start must run before the tests and stop after them; all
 * tests share the server, docBase and the system property set in start. handles checks that
 * reading a property file leaves no file descriptor open.
 */
package com.cj.initag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanner;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the tags in embedded Tomcat, which finds the TLD under target/classes/META-INF.
 */
public class tagsTest
{
   /**
    * Prepended to every page so that tags with the ini prefix resolve through the uri initag.
    */
   private static final String TAGLIB = "<%@ taglib uri=\"initag\" prefix=\"ini\" %>";
   private static Tomcat tomcat;
   private static File docBase;

   @BeforeClass
   public static void start() throws Exception {
      File base = Files.createTempDirectory("initag").toFile();
      docBase = new File(base, "webapp");
      new File(docBase, "WEB-INF").mkdirs();
      write("WEB-INF/t.properties", "a=1\nb=2\n");
      write("WEB-INF/empty.properties", "");
      // Read back by getPropertyFromSystem and forEachKeyOverSystemProperties.
      System.setProperty("initag.test", "sysval");
      tomcat = new Tomcat();
      tomcat.setBaseDir(base.getPath());
      // Port 0 lets the operating system pick a free port, so page asks the connector for the port
      // it actually bound.
      tomcat.setPort(0);
      // getConnector creates the default HTTP connector if none exists; without it the server
      // would not listen.
      tomcat.getConnector();
      Context ctx = tomcat.addWebapp("", docBase.getPath());
      ((StandardJarScanner) ctx.getJarScanner()).setScanAllDirectories(true);
      tomcat.start();
      // Without the cache, resources are read from the files, as other containers do.
      ctx.getResources().setCachingAllowed(false);
   }

   @AfterClass
   public static void stop() throws Exception {
      tomcat.stop();
      tomcat.destroy();
   }

   private static void write(String name, String text) throws Exception {
      Files.write(new File(docBase, name).toPath(), text.getBytes("UTF-8"));
   }

   /** Counts the handles that this JVM holds open on the named file (Linux). */
   private static int handles(String name) throws Exception {
      int n = 0;
      // Each entry in /proc/self/fd is a link for one open descriptor, and its canonical path is
      // the file it points to.
      for (File fd : new File("/proc/self/fd").listFiles()) {
         n += fd.getCanonicalPath().endsWith(name) ? 1 : 0;
      }
      return n;
   }

   /** Writes the page and returns its output, or the status and error report when it fails. */
   private static String page(String name, String body, String language) throws Exception {
      write(name, TAGLIB + body);
      URL url = new URL("http://localhost:" + tomcat.getConnector().getLocalPort() + "/" + name);
      HttpURLConnection c = (HttpURLConnection) url.openConnection();
      if (language != null) {
         c.setRequestProperty("Accept-Language", language);
      }
      int status = c.getResponseCode();
      // For error statuses the body comes from the error stream, because getInputStream throws on
      // them.
      InputStream in = status == 200 ? c.getInputStream() : c.getErrorStream();
      // The \A delimiter matches only at the start of input, so next() returns the whole body as
      // one token.
      String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next().trim();
      return status == 200 ? text : status + " " + text;
   }

   @Test
   public void getPropertyFromFileFallsBackToBody() throws Exception {
      assertEquals("1|none", page("file.jsp", "<ini:getProperty file=\"/WEB-INF/t.properties\" name=\"a\"/>|"
            + "<ini:getProperty file=\"/WEB-INF/t.properties\" name=\"x\">none</ini:getProperty>", null));
      // Rendering the page must not leave a descriptor open on the file.
      assertEquals(0, handles("t.properties"));
   }

   @Test
   public void getPropertyFromBundleByRequestOrLocale() throws Exception {
      String body = "<ini:getProperty baseName=\"testmsgs\" name=\"greeting\"/>|"
            + "<ini:getProperty baseName=\"testmsgs\" name=\"greeting\" locale=\"<%= java.util.Locale.FRENCH %>\"/>|"
            + "<ini:getProperty baseName=\"testmsgs\" name=\"x\">none</ini:getProperty>";
      // Without a locale attribute, the bundle locale follows the request's Accept-Language
      // header; an explicit locale overrides it.
      assertEquals("Hello|Bonjour|none", page("bundle.jsp", body, "en"));
      assertEquals("Bonjour|Bonjour|none", page("bundle.jsp", body, "fr"));
   }

   @Test
   public void getPropertyFromSystem() throws Exception {
      assertEquals("sysval", page("system.jsp", "<ini:getProperty name=\"initag.test\"/>", null));
   }

   @Test
   public void getPropertyWithIdStoresVariable() throws Exception {
      // With id set, the tag prints nothing, which gives the empty brackets. The value is then
      // read both through EL and as a scripting variable.
      assertEquals("[]2/2", page("id.jsp",
            "[<ini:getProperty id=\"v\" file=\"/WEB-INF/t.properties\" name=\"b\"/>]${v}/<%= v %>", null));
   }

   @Test
   public void forEachKeyOverCachedFile() throws Exception {
      String out = page("eachfile.jsp", "<ini:getProperty file=\"/WEB-INF/t.properties\" name=\"a\"/>;"
            + "<ini:forEachKey file=\"/WEB-INF/t.properties\">${key}=${value};</ini:forEachKey>", null);
      // 10 is the length of "1;" plus "a=1;" plus "b=2;", which is 2 + 4 + 4. Key order is not
      // fixed, so the entries are checked with contains.
      assertEquals(10, out.length());
      assertTrue(out, out.startsWith("1;") && out.contains(";a=1;") && out.contains(";b=2;"));
   }

   @Test
   public void forEachKeyOverBundleWithNamedVariables() throws Exception {
      String out = page("eachbundle.jsp", "<ini:forEachKey baseName=\"testmsgs\" varKey=\"k\" varValue=\"v\">"
            + "<%= k %>=<%= v %>;</ini:forEachKey>", "fr");
      // 36 is 17 for "greeting=Bonjour;" plus 19 for "farewell=Au revoir;", so the French bundle
      // yields exactly these two keys.
      assertEquals(36, out.length());
      assertTrue(out, out.contains("greeting=Bonjour;") && out.contains("farewell=Au revoir;"));
   }

   @Test
   public void forEachKeyOverSystemProperties() throws Exception {
      String out = page("eachsystem.jsp", "<ini:forEachKey>${key}=${value};</ini:forEachKey>", null);
      // The leading ";" lets the entry match even when it is printed first.
      assertTrue(out, (";" + out).contains(";initag.test=sysval;"));
   }

   @Test
   public void bothSourcesOrMissingFileFailTheTag() throws Exception {
      for (String tag : new String[] { "getProperty", "forEachKey" }) {
         // getProperty needs a name attribute; forEachKey takes the same source attributes without
         // one.
         String start = "<ini:" + tag + (tag.equals("getProperty") ? " name=\"a\"" : "");
         String out = page(tag + "both.jsp", start + " file=\"/WEB-INF/t.properties\" baseName=\"testmsgs\"/>", null);
         assertTrue(out, out.startsWith("500") && out.contains(tag + ": you must set either file or baseName parameter"));
         out = page(tag + "missing.jsp", start + " file=\"/WEB-INF/none.properties\"/>", null);
         // The error report escapes each slash in the path as &#47;.
         assertTrue(out, out.startsWith("500") && out.contains(tag + ": could not find a resource &#47;WEB-INF&#47;none.properties"));
      }
   }

   @Test
   public void forEachKeyOverEmptyFileSkipsBody() throws Exception {
      // An empty file yields no keys, so the body x is never output.
      assertEquals("[]", page("empty.jsp", "[<ini:forEachKey file=\"/WEB-INF/empty.properties\">x</ini:forEachKey>]", null));
      assertEquals(0, handles("empty.properties"));
   }
}
