/*
 * Runs the document assistant applet against a page object written in the test and a local HTTP
 * server. The page serves as the applet's stub, its context and its JavaScript window; it answers
 * the DocumentUtil calls and records alerts and info URLs. The test downloads into a scratch file
 * under a redirected temporary folder, and checks that a non-whitelisted extension still leaves
 * the content on disk. It then uploads the file back as multipart, checks the request body and
 * checks that the file was removed. Obj forwards calls and member lookups to the page by dotted
 * name, and Page decides the answers.
 */
package com.elnovio.pl.documentassistant.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import netscape.javascript.JSObject;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the applet on a stand-in of the page that hosts it: the page's window object answers the
 * gw.DocumentUtil calls the applet makes and records its alerts; a local HTTP server plays the
 * application server.
 */
public class ClientAppTest {

  @Rule
  public TemporaryFolder _tmp = new TemporaryFolder();

  @Test
  public void downloadsIntoAScratchFileAndUploadsItBack() throws Exception {
    // The applet needs a display: with headless forced off, Assume skips the test instead of
    // failing where no graphics environment exists.
    System.setProperty("java.awt.headless", "false");
    Assume.assumeFalse(GraphicsEnvironment.isHeadless());
    String oldTmp = System.getProperty("java.io.tmpdir");
    // Points java.io.tmpdir at the JUnit folder so scratch files land there; the old value is
    // restored in finally.
    System.setProperty("java.io.tmpdir", _tmp.getRoot().getPath());

    AtomicReference<String> uploaded = new AtomicReference<>();
    AtomicReference<String> committed = new AtomicReference<>();
    // Port 0 picks a free port, and the actual port is read back to build base.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/docs/letter.bin", x -> {
      byte[] body = "Dear customer".getBytes(StandardCharsets.UTF_8);
      x.sendResponseHeaders(200, body.length);
      x.getResponseBody().write(body);
      x.close();
    });
    server.createContext("/app/FileUpload.do", x -> {
      try (InputStream in = x.getRequestBody()) {
        uploaded.set(new String(in.readAllBytes(), StandardCharsets.UTF_8));
      }
      // Echoes the committed path as JSON, doubling backslashes so that Windows paths stay valid;
      // committed must be set before the upload, or get() returns null.
      byte[] body = ("{\"success\":true,\"committedPath\":\"" + committed.get().replace("\\", "\\\\") + "\"}").getBytes(StandardCharsets.UTF_8);
      x.sendResponseHeaders(200, body.length);
      x.getResponseBody().write(body);
      x.close();
    });
    server.start();
    String base = "http://127.0.0.1:" + server.getAddress().getPort();
    Page page = new Page(new URL(base + "/app/Main.do"));
    ClientApp app = new ClientApp();
    app.setStub(page);
    try {
      app.init();
      // Lets the cleanup thread finish its first pass before any scratch file is created.
      awaitFirstCleanup();
      assertEquals("Elnovio Document Assistant", app.probe());

      String path = app.createTempFile("letter.bin");
      // The scratch file sits under an Elnovio folder inside the redirected temporary directory.
      assertTrue(Paths.get(path).startsWith(_tmp.getRoot().toPath().resolve("Elnovio")));
      try {
        // The bin extension is not whitelisted, so the call throws ClientException after the
        // content has been written, and the page also receives an alert through eval.
        app.loadContentIntoSpecifiedFile(base + "/docs/letter.bin", path, false);
        fail("bin is not on the whitelist");
      } catch (ClientException e) {
        assertEquals(path + " has extension not on the whitelist, downloaded only", e.getMessage());
      }
      assertEquals("Dear customer", new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
      assertTrue(page._alerts.get(0).startsWith("gw.DocumentUtil.showAlert('Elnovio Document Assistant Error',"));

      committed.set(path);
      // Uploads the file under the field content plus the form field widgetId=w1; the server's
      // reply names this path as committed, and after that the file is gone.
      String response = app.uploadFileContents(path, "content", base + "/app/FileUpload.do", "widgetId", "w1");
      assertTrue(response.contains("\"success\":true"));
      assertTrue(uploaded.get().contains("name=\"widgetId\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\nw1\r\n"));
      assertTrue(uploaded.get().contains("name=\"content\"; filename=\"" + path + "\"\r\nContent-Type: application/octet-stream\r\n\r\nDear customer\r\n"));
      assertFalse("the committed file is cleaned up", Files.exists(Paths.get(path)));
      // The first info request that the applet routes through the page targets
      // DocumentAssistantInfo.do, resolved against the document base.
      assertEquals(base + "/app/DocumentAssistantInfo.do", page._infoUrls.get(0));
    } finally {
      app.destroy();
      server.stop(0);
      System.setProperty("java.io.tmpdir", oldTmp);
    }
  }

  /** The cleanup thread that init starts removes empty scratch sub-folders; let its first pass end. */
  private static void awaitFirstCleanup() throws InterruptedException {
    // Polls up to 500 times, 10 ms apart (about five seconds), and returns once the thread named
    // document-assistant-cleanup is in TIMED_WAITING; after the last try it returns anyway.
    for (int i = 0; i < 500; i++) {
      for (Thread t : Thread.getAllStackTraces().keySet()) {
        if (t.getName().equals("document-assistant-cleanup") && t.getState() == Thread.State.TIMED_WAITING) {
          return;
        }
      }
      Thread.sleep(10);
    }
  }

  /** A JavaScript object of the page: named members, and functions answered by the page. */
  private static class Obj extends JSObject {
    final Page _page;
    final String _name;

    Obj(Page page, String name) {
      _page = page;
      _name = name;
    }

    @Override
    public Object call(String methodName, Object... args) {
      // Prefixes the method with this object's dotted path, so proxyServerInfoRequest called on
      // DocumentUtil reaches the page as window.gw.DocumentUtil.proxyServerInfoRequest.
      return _page.call(_name + "." + methodName, args);
    }

    @Override
    public Object eval(String s) {
      // eval goes to the page whichever object it is called on.
      return _page.eval(s);
    }

    @Override
    public Object getMember(String name) {
      return _page.getMember(_name + "." + name);
    }

    @Override
    public void setMember(String name, Object value) {
      // These objects are read-only: any member write, member removal or slot access throws.
      throw new UnsupportedOperationException(name);
    }

    @Override
    public void removeMember(String name) {
      throw new UnsupportedOperationException(name);
    }

    @Override
    public Object getSlot(int index) {
      throw new UnsupportedOperationException();
    }

    @Override
    public void setSlot(int index, Object value) {
      throw new UnsupportedOperationException();
    }
  }

  /** The page's window, which hosts the applet. */
  private static class Page extends Obj implements AppletContext, AppletStub {
    final URL _documentBase;
    final List<String> _alerts = Collections.synchronizedList(new ArrayList<>());
    final List<String> _infoUrls = Collections.synchronizedList(new ArrayList<>());

    Page(URL documentBase) {
      // The page is its own window, so its path is "window" and it has no page above it.
      super(null, "window");
      _documentBase = documentBase;
    }

    @Override
    public Object call(String methodName, Object... args) {
      // Only proxyServerInfoRequest is answered: it records the URL and returns a 30-minute
      // session timeout as JSON. Any other call throws, so an unexpected call shows up as a
      // failure.
      if (methodName.equals("window.gw.DocumentUtil.proxyServerInfoRequest")) {
        _infoUrls.add((String) args[0]);
        return "{\"sessionTimeoutMins\":30}";
      }
      throw new UnsupportedOperationException(methodName);
    }

    @Override
    public Object eval(String s) {
      // Each evaluated script is kept as an alert.
      _alerts.add(s);
      return null;
    }

    @Override
    public Object getMember(String name) {
      // Names are resolved in full: gw and document on the window become objects named window.gw
      // and window.document, and DocumentUtil looked up on window.gw arrives as
      // window.gw.DocumentUtil and yields another object. Reading the cookie gives a fixed session
      // id.
      switch (name) {
        case "gw":
        case "document":
          return new Obj(this, "window." + name);
        case "window.gw.DocumentUtil":
          return new Obj(this, name);
        case "window.document.cookie":
          return "JSESSIONID=page";
        default:
          return null; // no gw.app.localize here: the applet falls back to its English messages
      }
    }

    @Override
    public boolean isActive() {
      return true;
    }

    @Override
    public URL getDocumentBase() {
      return _documentBase;
    }

    @Override
    public URL getCodeBase() {
      // The code base is the same URL as the document base.
      return _documentBase;
    }

    @Override
    public String getParameter(String name) {
      // The applet gets no parameters.
      return null;
    }

    @Override
    public AppletContext getAppletContext() {
      return this;
    }

    @Override
    public void appletResize(int width, int height) {
    }

    @Override
    public AudioClip getAudioClip(URL url) {
      return null;
    }

    @Override
    public Image getImage(URL url) {
      return null;
    }

    @Override
    public Applet getApplet(String name) {
      return null;
    }

    @Override
    public Enumeration<Applet> getApplets() {
      return Collections.emptyEnumeration();
    }

    @Override
    public void showDocument(URL url) {
    }

    @Override
    public void showDocument(URL url, String target) {
    }

    @Override
    public void showStatus(String status) {
    }

    @Override
    public void setStream(String key, InputStream stream) {
    }

    @Override
    public InputStream getStream(String key) {
      return null;
    }

    @Override
    public Iterator<String> getStreamKeys() {
      return Collections.emptyIterator();
    }
  }
}
