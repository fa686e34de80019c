package gw.xsd.config.servlets;

import gw.xml.XmlException;
import gw.xsd.config.servlets.anonymous.elements.Servlets_Servlet;

import java.io.ByteArrayInputStream;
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
import static org.junit.Assert.fail;

/**
 * Reads a servlets configuration file through its generated binding, the way the scripted-servlet registry does
 * ({@code Servlets.parse(inputStream)}), changes it and writes it back out.
 */
public class ServletsBindingTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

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
  public void readsChangesAndWritesServletsConfig() throws Exception {
    File file = tmp.newFile("servlets.xml");
    Files.write(file.toPath(), CONFIG.getBytes(StandardCharsets.UTF_8));

    Servlets servlets;
    try (InputStream in = new FileInputStream(file)) {
      servlets = Servlets.parse(in);
    }
    assertEquals(2, servlets.getServlet().size());
    Servlets_Servlet ping = servlets.getServlet().get(0);
    assertEquals("com.acme.Ping", ping.get_Class());
    assertEquals("node1", ping.getServer());
    assertEquals("dev", ping.getEnv());
    assertEquals(Boolean.TRUE, ping.getDisabled());
    assertEquals("/ping", ping.getInfoPath());
    assertEquals(2, ping.getParam().size());
    assertEquals("timeout", ping.getParam().get(0).getName());
    assertEquals("30", ping.getParam().get(0).getValue());
    assertEquals("prod", ping.getParam().get(1).getEnv());
    Servlets_Servlet echo = servlets.getServlet().get(1);
    assertEquals("com.acme.Echo", echo.get_Class());
    assertNull(echo.getDisabled());
    assertTrue(echo.getParam().isEmpty());

    // change it and write it back out
    echo.setDisabled(false);
    Param param = new Param();
    param.setName("greeting");
    param.setValue("a < b & \"c\"");
    echo.getParam().add(param);
    ping.getParam().remove(0);
    byte[] written = servlets.bytes();

    Servlets again = Servlets.parse(new ByteArrayInputStream(written));
    assertEquals(2, again.getServlet().size());
    assertEquals(1, again.getServlet().get(0).getParam().size());
    assertEquals("mode", again.getServlet().get(0).getParam().get(0).getName());
    Servlets_Servlet echoAgain = again.getServlet().get(1);
    assertEquals(Boolean.FALSE, echoAgain.getDisabled());
    assertEquals("greeting", echoAgain.getParam().get(0).getName());
    assertEquals("a < b & \"c\"", echoAgain.getParam().get(0).getValue());
    String text = new String(written, StandardCharsets.UTF_8);
    assertTrue(text, text.contains("http://elnovio.com/servlet"));
  }

  @Test
  public void rejectsDocumentOfAnotherRootElement() {
    try {
      Servlets.parse("<params xmlns=\"http://elnovio.com/servlet\"/>");
      fail("a document whose root is not <servlets> was accepted");
    }
    catch (XmlException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("servlets"));
    }
  }

  @Test
  public void rejectsBadBooleanAttribute() {
    Servlets servlets = Servlets.parse(CONFIG.replace("disabled=\"true\"", "disabled=\"maybe\""));
    try {
      servlets.getServlet().get(0).getDisabled();
      fail("disabled=\"maybe\" was read as a boolean");
    }
    catch (XmlException e) {
      // expected
    }
  }
}
