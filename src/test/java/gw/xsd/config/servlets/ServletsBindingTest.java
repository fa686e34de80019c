/*
 * Writes a servlets configuration with two servlet elements to a temporary file, parses it through
 * the generated Servlets binding, and checks that the attributes and nested params come back.
 */
package gw.xsd.config.servlets;

import gw.xsd.config.servlets.anonymous.elements.Servlets_Servlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Reads a servlets configuration file through its generated binding, the way the scripted-servlet registry does
 * ({@code Servlets.parse(inputStream)}).
 */
public class ServletsBindingTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * The first servlet sets every attribute and two params, the second none, so both present and
   * absent values are read.
   */
  private static final String CONFIG =
          "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
          + "<servlets xmlns=\"http://elnovio.com/servlet\">\n"
          + "  <servlet class=\"com.acme.Ping\" server=\"node1\" env=\"dev\" disabled=\"true\" info-path=\"/ping\">\n"
          + "    <param name=\"timeout\" value=\"30\"/>\n"
          + "    <param name=\"mode\" value=\"fast\" env=\"prod\"/>\n"
          + "  </servlet>\n"
          + "  <servlet class=\"com.acme.Echo\"/>\n"
          + "</servlets>\n";

  @Test
  public void readsServletsConfig() throws Exception {
    File file = tmp.newFile("servlets.xml");
    Files.write(file.toPath(), CONFIG.getBytes(StandardCharsets.UTF_8));

    Servlets servlets;
    // The stream is closed right after parse, so the result must not depend on reading from it
    // later.
    try (InputStream in = new FileInputStream(file)) {
      servlets = Servlets.parse(in);
    }
    // The servlet and param lists keep document order, which the index lookups rely on.
    assertEquals(2, servlets.getServlet().size());
    Servlets_Servlet ping = servlets.getServlet().get(0);
    // The "class" attribute is read through get_Class, since getClass is final on Object.
    assertEquals("com.acme.Ping", ping.get_Class());
    assertEquals("node1", ping.getServer());
    assertEquals("dev", ping.getEnv());
    assertEquals(Boolean.TRUE, ping.getDisabled());
    assertEquals("/ping", ping.getInfoPath());
    assertEquals(2, ping.getParam().size());
    assertEquals("timeout", ping.getParam().get(0).getName());
    assertEquals("30", ping.getParam().get(0).getValue());
    // A param's own env is kept apart from its servlet's env.
    assertEquals("prod", ping.getParam().get(1).getEnv());
    Servlets_Servlet echo = servlets.getServlet().get(1);
    assertEquals("com.acme.Echo", echo.get_Class());
    // An absent disabled attribute reads as null rather than false, and absent params as an empty
    // list.
    assertNull(echo.getDisabled());
    assertTrue(echo.getParam().isEmpty());
  }
}
