/*
 * Runs the sign-in filter in a Jetty server started in a child JVM whose environment carries the
 * filter's settings, then drives the server over HTTP without following redirects. The child
 * signals that it is ready by printing its bound port as a line of digits, and the test reads the
 * child's output up to that line. A request without a session is redirected to the authorize URL
 * with a state and gets a session cookie. A callback on that session with the issued state stores
 * the code, while one with another state leaves the code unset. Each test gets its own server,
 * which is destroyed afterwards.
 */
package com.elnovio.pl.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.elnovio.commons.product.GWProduct;
import com.elnovio.pl.system.server.ServerModeImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.eclipse.jetty.server.handler.ContextHandler;
import org.eclipse.jetty.server.session.SessionHandler;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The OAuth2/OIDC sign-in filter in a real Jetty: it sends an unauthenticated visitor to the configured
 * authorize URL with a state, and refuses a callback whose state is not the one it issued. The filter reads
 * its settings from the environment, so the server runs in a child JVM given that environment.
 */
public class AuthFilterTest {
  private static final String AUTHORIZE_URL = "https://signin.example.test/oauth2/authorize";
  private static final String HOME_URL = "http://app.example.test/home";

  private Process _server;
  private int _port;

  /** The web application: the sign-in filter in front of a page that shows the code the session holds. */
  public static void main(String[] args) throws Exception {
    Server server = new Server();
    ServerConnector connector = new ServerConnector(server);
    connector.setHost("127.0.0.1");
    // Port 0 lets the system choose the port; the chosen one is printed once setup is done.
    connector.setPort(0);
    server.addConnector(connector);
    // Requests pass from the root context through the session handler to the handler below, so the
    // filter and the page both see a session.
    ContextHandler context = new ContextHandler("/");
    SessionHandler sessions = new SessionHandler();
    context.setHandler(sessions);
    server.setHandler(context);
    AuthFilter filter = new AuthFilter();
    // With no servlet mapping, the handler calls the filter itself. Marking the base request
    // handled ends Jetty's processing of it once the filter or page has answered.
    sessions.setHandler(new AbstractHandler() {
      @Override
      public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response)
          throws IOException, javax.servlet.ServletException {
        // The chain lambda is the page. It is reached only when the filter lets the request
        // through, and it prints the session's code attribute, or null when none was stored.
        filter.doFilter(request, response, (req, res) -> res.getWriter().write(
            "page code=" + ((HttpServletRequest) req).getSession(true).getAttribute(AuthHelper.SESSION_ATTRIBUTE_OAUTH_CODE)));
        baseRequest.setHandled(true);
      }
    });
    server.start();
    // The server's startup enables the product and sets the server mode before filters are initialised.
    GWProduct.enableProduct(context.getServletContext());
    ServerModeImpl.init();
    // The filter is initialised after the server started, with the scopes parameter given by the
    // config below.
    filter.init(filterConfig(context.getServletContext()));
    // The port is printed and flushed last, so the parent reads it only when the filter is ready.
    System.out.println(connector.getLocalPort());
    System.out.flush();
    server.join();
  }

  private static FilterConfig filterConfig(ServletContext servletContext) {
    return new FilterConfig() {
      public String getFilterName() {
        return "AuthFilter";
      }

      public ServletContext getServletContext() {
        return servletContext;
      }

      public String getInitParameter(String name) {
        // Only scopes has a value; every other init parameter reads as null.
        return "scopes".equals(name) ? "openid email" : null;
      }

      public java.util.Enumeration<String> getInitParameterNames() {
        return java.util.Collections.enumeration(java.util.Collections.singleton("scopes"));
      }
    };
  }

  @Before
  public void startServer() throws Exception {
    // The child uses the same Java executable and class path as the test, with this class's main
    // as its entry point.
    ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
        "-cp", System.getProperty("java.class.path"), AuthFilterTest.class.getName());
    Map<String, String> env = builder.environment();
    env.put(AuthConfig.CONFIG_FILTER_ACTIVE_ENV_VAR, "true");
    env.put(AuthConfig.CONFIG_AUTH_URI_ENV_VAR, AUTHORIZE_URL);
    env.put(AuthConfig.CONFIG_CLIENT_ID_ENV_VAR, "app-client");
    env.put(AuthConfig.CONFIG_REDIRECT_URI_ENV_VAR, HOME_URL);
    env.put(AuthConfig.CONFIG_HOME_URI_ENV_VAR, HOME_URL);
    // Removes any identity-provider setting inherited from the test's own environment, so that
    // this variable is unset in the child.
    env.remove(AuthConfig.CONFIG_IDP_ENV_VAR);
    // The child's errors go straight to the test's error stream, while its standard output is kept
    // for reading the port.
    builder.redirectError(ProcessBuilder.Redirect.INHERIT);
    _server = builder.start();
    BufferedReader out = new BufferedReader(new InputStreamReader(_server.getInputStream(), StandardCharsets.UTF_8));
    String line;
    // Lines before the port are echoed to the test log. The loop ends at the first line of digits
    // or at the end of output, and in the second case line is null, which the next assertion
    // reports.
    while ((line = out.readLine()) != null && !line.matches("\\d+")) {
      System.out.println(line);
    }
    assertNotNull("the server did not start", line);
    _port = Integer.parseInt(line);
  }

  @After
  public void stopServer() throws Exception {
    _server.destroy();
    // Waiting for the child to exit means that one test's server is gone before the next test
    // starts its own.
    _server.waitFor();
  }

  private HttpURLConnection get(String pathAndQuery, String cookie) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + _port + pathAndQuery).openConnection();
    // Redirects are not followed, so the tests can read the 302 and its Location themselves.
    connection.setInstanceFollowRedirects(false);
    if (cookie != null) {
      connection.setRequestProperty("Cookie", cookie);
    }
    return connection;
  }

  private static String sessionCookie(HttpURLConnection connection) {
    String setCookie = connection.getHeaderField("Set-Cookie");
    assertNotNull("no session was started", setCookie);
    // Keeps only the cookie's name=value part before the first semicolon, without attributes such
    // as Path, ready to send back in a Cookie header.
    return setCookie.split(";", 2)[0];
  }

  private static Map<String, String> query(String location) {
    // Decodes the query parameters of the Location into a map keyed by name.
    return URLEncodedUtils.parse(URI.create(location), StandardCharsets.UTF_8).stream()
        .collect(Collectors.toMap(NameValuePair::getName, NameValuePair::getValue));
  }

  private String page(String cookie) throws IOException {
    HttpURLConnection connection = get("/home", cookie);
    assertEquals(200, connection.getResponseCode());
    try (InputStream in = connection.getInputStream()) {
      return IOUtils.toString(in, StandardCharsets.UTF_8);
    }
  }

  /** Starts a sign-in: returns the session cookie and the state sent to the authorize URL. */
  private String[] signIn() throws IOException {
    HttpURLConnection connection = get("/home", null);
    assertEquals(302, connection.getResponseCode());
    String location = connection.getHeaderField("Location");
    assertTrue(location, location.startsWith(AUTHORIZE_URL + "?"));
    Map<String, String> query = query(location);
    assertEquals("app-client", query.get("client_id"));
    assertEquals("code", query.get("response_type"));
    assertEquals("openid email", query.get("scope"));
    assertEquals(HOME_URL, query.get("redirect_uri"));
    // The state must be four groups of five letters joined by dashes, for example
    // abcde-FGHIJ-klmno-PQRST.
    assertTrue(query.toString(), query.get("state").matches("[A-Za-z]{5}(-[A-Za-z]{5}){3}"));
    return new String[] {sessionCookie(connection), query.get("state")};
  }

  private void callback(String cookie, String state) throws IOException {
    // The state goes into the query unencoded; both the issued state and wrong-state are letters
    // and dashes only.
    HttpURLConnection connection = get("/home?code=the-code&state=" + state, cookie);
    // Accepted and refused callbacks both answer 302 to the home URL, so the difference shows only
    // in the code the session stores.
    assertEquals(302, connection.getResponseCode());
    assertEquals(HOME_URL, connection.getHeaderField("Location"));
  }

  @Test
  public void acceptsTheCallbackThatCarriesTheStateItIssued() throws Exception {
    String[] session = signIn();
    callback(session[0], session[1]);
    assertEquals("page code=the-code", page(session[0]));
  }

  @Test
  public void refusesACallbackWithAnotherState() throws Exception {
    String[] session = signIn();
    callback(session[0], "wrong-state");
    // The page is reached, but the session holds no code, so the refused callback stored nothing.
    assertEquals("page code=null", page(session[0]));
  }
}
