package com.elnovio.pl.system.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elnovio.commons.jetty.ServerRun;

import java.net.HttpURLConnection;

import org.junit.Test;

/**
 * The scripted-servlet front (/service/*) hands a request to the servlet of config/servlet/servlets.xml whose
 * @Servlet accepts its path: the log viewer, which turns away a caller without a signed-in session, and the report view.
 */
public class GosuServletTest {

  @Test
  public void dispatchesToTheServletWhosePathMatches() throws Exception {
    try (ServerRun server = ServerRun.start()) {
      HttpURLConnection connection = (HttpURLConnection) server.url("/service/logviewer").openConnection();

      assertEquals(401, connection.getResponseCode());
      assertTrue(server.log().contains("servletClass=gw.api.logging.LogViewerServlet"));
      assertEquals(404, ((HttpURLConnection) server.url("/service/nothing").openConnection()).getResponseCode());
    }
  }

  /** The report view (dev mode only) gets the path it accepts, /reportview/<report>/<sub path>: CLEAR clears its reports. */
  @Test
  public void dispatchesToTheReportViewInDevMode() throws Exception {
    try (ServerRun server = ServerRun.start("-Dgw.server.mode=dev")) {
      HttpURLConnection connection = (HttpURLConnection) server.url("/service/reportview/CLEAR/all").openConnection();

      assertEquals(200, connection.getResponseCode());
      assertEquals("Cache cleared", ServerRun.read(connection.getInputStream()).trim());
    }
  }
}
