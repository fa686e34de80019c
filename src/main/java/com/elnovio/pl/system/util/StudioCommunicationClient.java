package com.elnovio.pl.system.util;

import com.elnovio.pl.system.logging.PLLoggerCategory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Client of Studio, the IDE a developer runs beside a development server. Studio takes requests over
 * HTTP on a local port, given by the system property {@value #PORT_PROPERTY}: GET /editType?name=TYPE
 * opens that type in its editor. A Studio that cannot be reached is logged, not thrown.
 */
public class StudioCommunicationClient {
  public static final String PORT_PROPERTY = "studio.port";
  public static final int DEFAULT_PORT = 8091;
  private static final int TIMEOUT_MS = 5000;
  private static final StudioCommunicationClient INSTANCE = new StudioCommunicationClient();

  public static StudioCommunicationClient instance() {
    return INSTANCE;
  }

  public void askStudioToEditType(String typeName) {
    int port = Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT);
    try {
      URL url = new URL("http", "localhost", port, "/editType?name=" + URLEncoder.encode(typeName, StandardCharsets.UTF_8.name()));
      HttpURLConnection connection = (HttpURLConnection) url.openConnection();
      connection.setConnectTimeout(TIMEOUT_MS);
      connection.setReadTimeout(TIMEOUT_MS);
      try {
        int status = connection.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
          PLLoggerCategory.STUDIO.warn("Studio refused to edit " + typeName + ": HTTP " + status);
        }
      } finally {
        connection.disconnect();
      }
    } catch (IOException e) {
      PLLoggerCategory.STUDIO.warn("Could not reach Studio on port " + port + " to edit " + typeName, e);
    }
  }
}
