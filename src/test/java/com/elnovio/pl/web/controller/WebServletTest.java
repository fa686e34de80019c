/*
 * Starts one server for the whole class and drives its web UI over plain HTTP through the nested
 * Browser, which carries one session cookie from request to request. Each test makes its own
 * Browser, so sessions do not pass between tests. A 401 from an unauthenticated request to the log
 * viewer is the sign that no session exists. The socket test reuses the Browser's cookie in its
 * WebSocket handshake.
 */
package com.elnovio.pl.web.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elnovio.commons.jetty.ServerRun;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.websocket.ClientEndpointConfig;
import javax.websocket.ContainerProvider;
import javax.websocket.Endpoint;
import javax.websocket.EndpointConfig;
import javax.websocket.MessageHandler;
import javax.websocket.Session;
import javax.websocket.WebSocketContainer;

import org.eclipse.jetty.util.component.LifeCycle;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The web UI of the running server as a browser without script uses it: the sign-in page, signing
 * in with a plain form post, the log viewer and a WebSocket with that session, the security dictionary download and
 * sign-out.
 */
public class WebServletTest {
  /**
   * Prefixes of the field names and event sources the pages render; a full name is the prefix plus
   * the widget id, e.g. LOGIN + "Username".
   */
  private static final String LOGIN = "Login-LoginScreen-";
  private static final String TOOLS = "ServerTools-ServerToolsScreen-";
  private static ServerRun server;

  @BeforeClass
  public static void startServer() throws Exception {
    server = ServerRun.start();
  }

  @AfterClass
  public static void stopServer() {
    server.close();
  }

  @Test
  public void rendersTheSignInPage() throws Exception {
    String page = new Browser().get(server.url("/app.do"));
    assertTrue(page, page.contains("name='" + LOGIN + "Username'") && page.contains("type='password' name='" + LOGIN + "Password'")
        && page.contains("value='" + LOGIN + "LoginButton_act'>Log In</button>"));
  }

  @Test
  public void aWrongPasswordRendersTheSignInPageWithTheError() throws Exception {
    // A failed sign-in answers with the sign-in form again, so its password field must still be
    // there.
    String page = new Browser().signIn("wrong");
    assertTrue(page, page.contains("Invalid user name or password.") && page.contains(LOGIN + "Password"));
  }

  @Test
  public void signsInAndRendersThePageOfTheUser() throws Exception {
    Browser browser = new Browser();
    // The follow-up GET checks that the cookie kept by the Browser alone is enough to get the
    // user's page.
    assertTrue(browser.signIn("gw").contains("Signed in as su"));
    String page = browser.get(server.url("/app.do"));
    assertTrue(page, page.startsWith("<!DOCTYPE html>") && page.contains("Signed in as su"));
  }

  @Test
  public void theLogViewerShowsTheServersLogToTheSession() throws Exception {
    Browser browser = new Browser();
    URL log = logViewer();
    // open is used rather than get because get asserts 200; with no cookie yet the viewer must
    // answer 401.
    assertEquals(401, browser.open(log, null).getResponseCode());
    browser.signIn("gw");
    assertTrue(browser.get(log).contains("User Login {user=su"));
  }

  @Test
  public void downloadsTheSecurityDictionary() throws Exception {
    Browser browser = new Browser();
    browser.signIn("gw");
    // post cleared _page during signIn, so it fetches /app.do again here to get a current CSRF
    // token before sending the download event.
    HttpURLConnection download = browser.post(TOOLS + "DownloadSecurityDictionary_act");
    String disposition = download.getHeaderField("Content-Disposition");
    // Both filename forms must carry the same SecurityDictionary<digits>.zip name, the UTF-8
    // extended form first.
    assertTrue(disposition, disposition.matches("attachment; filename\\*=UTF-8''SecurityDictionary\\d+\\.zip; filename=SecurityDictionary\\d+\\.zip"));
    String roles = null;
    String permissions = null;
    try (ZipInputStream zip = new ZipInputStream(download.getInputStream())) {
      // Only the two list pages are read and other entries are skipped; if either is missing its
      // string stays null and the test fails below.
      for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
        if (entry.getName().equals("SecurityDictionary/roles/list.html")) {
          roles = ServerRun.read(zip);
        } else if (entry.getName().equals("SecurityDictionary/systempermissions/list.html")) {
          permissions = ServerRun.read(zip);
        }
      }
    }
    assertTrue(roles, roles.contains("Role Info"));
    assertTrue(permissions, permissions.contains("toolsLogview") && permissions.contains("useredit"));
  }

  @Test
  public void signOutEndsTheSession() throws Exception {
    Browser browser = new Browser();
    browser.signIn("gw");
    // getResponseCode is called only to make the request go out; the body is not needed.
    browser.post(TOOLS + "LogOut_act").getResponseCode();
    assertEquals(401, browser.open(logViewer(), null).getResponseCode());
  }

  /** A socket opened with the signed-in session is added to the session manager (its greeting) and stays open. */
  @Test
  public void aSocketOfTheSignedInSessionStaysOpen() throws Exception {
    Browser browser = new Browser();
    browser.signIn("gw");
    String origin = "http://" + server.url("").getAuthority();
    WebSocketContainer container = ContainerProvider.getWebSocketContainer();
    try {
      CompletableFuture<String> greeting = new CompletableFuture<>();
      ClientEndpointConfig config = ClientEndpointConfig.Builder.create().configurator(new ClientEndpointConfig.Configurator() {
        @Override
        public void beforeRequest(Map<String, List<String>> headers) {
          // beforeRequest runs before the handshake is sent, so the cookie from signIn ties the
          // socket to the signed-in session.
          headers.put("Cookie", Collections.singletonList(browser._cookie));
          headers.put("Origin", Collections.singletonList(origin));
        }
      }).build();
      Session socket = container.connectToServer(new Endpoint() {
        @Override
        public void onOpen(Session session, EndpointConfig endpointConfig) {
          session.addMessageHandler(new MessageHandler.Whole<String>() {
            @Override
            public void onMessage(String message) {
              greeting.complete(message);
            }
          });
        }
      }, config, URI.create(server.url("/websocket").toString().replaceFirst("^http", "ws")));
      assertTrue(greeting.get(20, TimeUnit.SECONDS).contains("Websocket session added."));
      // Gives the server a second in which it could close the socket before the check that it is
      // still open.
      Thread.sleep(1000);
      assertTrue(socket.isOpen());
    } finally {
      LifeCycle.stop(container);
    }
  }

  private static URL logViewer() throws IOException {
    String log = new File(server.folder(), "work/logs/server.log").getAbsolutePath();
    return server.url("/logviewer?log=" + URLEncoder.encode(log, "UTF-8"));
  }

  /** A browser without script: it keeps the session cookie, follows redirects and posts the page's form. */
  private static class Browser {
    private static final Pattern CSRF_TOKEN = Pattern.compile("name='csrfToken' value='([^']*)'");
    /**
     * Only the name=value part of the last Set-Cookie; _page and _pageUrl are the last page read
     * and the URL it came from, both used by post.
     */
    private String _cookie;
    private String _page;
    private URL _pageUrl;

    String get(URL url) throws IOException {
      HttpURLConnection connection = open(url, null);
      // Follows one temporary redirect only; a second redirect or any other code than 200 fails
      // the assertion.
      if (connection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
        url = new URL(connection.getHeaderField("Location"));
        connection = open(url, null);
      }
      assertEquals(200, connection.getResponseCode());
      _pageUrl = url;
      _page = read(connection);
      return _page;
    }

    String signIn(String password) throws IOException {
      get(server.url("/app.do"));
      return read(post(LOGIN + "LoginButton_act", LOGIN + "Username", "su", LOGIN + "Password", password));
    }

    /** Posts the form of the page last read, to that page's URL, with the button of the event source and the given values. */
    HttpURLConnection post(String eventSource, String... values) throws IOException {
      // With no page, or a response that is not an HTML document, there is no form to read, so the
      // sign-in page is fetched for its token and URL.
      if (_page == null || !_page.startsWith("<!DOCTYPE")) {
        get(server.url("/app.do"));
      }
      Matcher token = CSRF_TOKEN.matcher(_page);
      assertTrue(_page, token.find());
      StringBuilder form = new StringBuilder("csrfToken=" + token.group(1) + "&eventSource=" + eventSource);
      // values holds name/value pairs, so its length must be even; only the values are
      // URL-encoded.
      for (int i = 0; i < values.length; i += 2) {
        form.append('&').append(values[i]).append('=').append(URLEncoder.encode(values[i + 1], "UTF-8"));
      }
      // The response to this post is not kept as a page, so the next post must fetch a fresh one.
      _page = null;
      return open(_pageUrl, form.toString());
    }

    HttpURLConnection open(URL url, String form) throws IOException {
      HttpURLConnection connection = (HttpURLConnection) url.openConnection();
      // Redirects are off so that get sees the 302 and follows it itself, with the cookie
      // attached.
      connection.setInstanceFollowRedirects(false);
      if (_cookie != null) {
        connection.setRequestProperty("Cookie", _cookie);
      }
      if (form != null) {
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
          out.write(form.getBytes(StandardCharsets.UTF_8));
        }
      }
      // Reading a header sends the request; a Set-Cookie replaces the stored cookie with the text
      // before its first ';', e.g. "id=abc" from "id=abc; Path=/".
      String setCookie = connection.getHeaderField("Set-Cookie");
      if (setCookie != null) {
        _cookie = setCookie.substring(0, setCookie.indexOf(';'));
      }
      return connection;
    }

    private static String read(HttpURLConnection connection) throws IOException {
      try (InputStream in = connection.getInputStream()) {
        return ServerRun.read(in);
      }
    }
  }
}
