/*
 * Starts an embedded Jetty server on a loopback port before each test, whose one handler sends
 * every request through a CompressionFilter, and stops it after. The filter chain writes "page "
 * plus the request path, through the writer, or as bytes after setting the uncompressed
 * Content-Length when the path starts with /sized. Each test opens an HttpURLConnection with or
 * without an Accept-Encoding header and checks the Content-Encoding header and the decoded body.
 */
package gw.servlet.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The compression filter answers an HTTP request, gzipping the page when the client accepts it.
 */
public class CompressionFilterTest {
  private Server _server;
  private int _port;

  @Before
  public void startServer() throws Exception {
    final CompressionFilter filter = new CompressionFilter();
    _server = new Server();
    ServerConnector connector = new ServerConnector(_server);
    connector.setHost("127.0.0.1");
    // Port 0 lets the system pick a free port; the real one is read back after start.
    connector.setPort(0);
    _server.addConnector(connector);
    _server.setHandler(new AbstractHandler() {
      @Override
      public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response)
          throws IOException, ServletException {
        response.setContentType("text/plain");
        filter.doFilter(request, response, (req, res) -> {
          if (target.startsWith("/sized")) {
            // Like a static file server: the length of the uncompressed body is set first.
            byte[] body = ("page " + target).getBytes(StandardCharsets.UTF_8);
            res.setContentLength(body.length);
            res.getOutputStream().write(body);
          } else {
            res.getWriter().write("page " + target);
          }
        });
        // Marking the request handled stops Jetty from answering it further after this handler.
        baseRequest.setHandled(true);
      }
    });
    _server.start();
    _port = connector.getLocalPort();
  }

  @After
  public void stopServer() throws Exception {
    _server.stop();
  }

  /**
   * Requests /home, the path the plain and first gzip tests expect in the body.
   */
  private HttpURLConnection get(String acceptEncoding) throws IOException {
    return get("/home", acceptEncoding);
  }

  private HttpURLConnection get(String path, String acceptEncoding) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + _port + path).openConnection();
    // A null encoding sends no Accept-Encoding header at all, which the plain-page test relies on.
    if (acceptEncoding != null) {
      connection.setRequestProperty("Accept-Encoding", acceptEncoding);
    }
    return connection;
  }

  @Test
  public void gzipsThePageForAClientThatAcceptsIt() throws Exception {
    // Gzip is listed second, so it must be found among several accepted encodings.
    HttpURLConnection connection = get("deflate, gzip");

    assertEquals("gzip", connection.getHeaderField("Content-Encoding"));
    // The body is read through a gzip decoder; getting the exact page back shows it was compressed
    // whole.
    try (InputStream in = new GZIPInputStream(connection.getInputStream())) {
      assertEquals("page /home", IOUtils.toString(in, StandardCharsets.UTF_8));
    }
  }

  @Test
  public void gzipsAPageWhoseUncompressedLengthWasSet() throws Exception {
    HttpURLConnection connection = get("/sized-page", "gzip");

    assertEquals("gzip", connection.getHeaderField("Content-Encoding"));
    byte[] body;
    try (InputStream in = connection.getInputStream()) {
      body = IOUtils.toByteArray(in);
    }
    // A Content-Length sent with the page must count the compressed bytes actually sent.
    String contentLength = connection.getHeaderField("Content-Length");
    // The header may be missing when the body is sent without a declared length, so it is checked
    // only when present; for example, the uncompressed "page /sized-page" is 16 bytes, and a
    // header still saying 16 would not match the compressed bytes read.
    if (contentLength != null) {
      assertEquals(body.length, Integer.parseInt(contentLength));
    }
    try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
      assertEquals("page /sized-page", IOUtils.toString(in, StandardCharsets.UTF_8));
    }
  }

  @Test
  public void sendsThePagePlainOtherwise() throws Exception {
    HttpURLConnection connection = get(null);

    // Without Accept-Encoding the page arrives raw and the response names no encoding.
    assertNull(connection.getHeaderField("Content-Encoding"));
    try (InputStream in = connection.getInputStream()) {
      assertEquals("page /home", IOUtils.toString(in, StandardCharsets.UTF_8));
    }
  }
}
