/*
 * Starts the server, POSTs a GraphQL query to /ql and checks the status, content type and JSON
 * body of the answer.
 */
package com.elnovio.pl.json.filter.endpoint;

import static org.junit.Assert.assertEquals;

import com.elnovio.commons.jetty.ServerRun;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * The GraphQL endpoint (/ql) runs a POSTed query against the IntegrationBean type of its schema and answers the
 * result as JSON.
 */
public class QLEndpointTest {

  @Test
  public void answersAQueryOnTheIntegrationBean() throws Exception {
    try (ServerRun server = ServerRun.start()) {
      HttpURLConnection connection = (HttpURLConnection) server.url("/ql").openConnection();
      connection.setRequestMethod("POST");
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", "application/json");
      try (OutputStream out = connection.getOutputStream()) {
        // The body is a JSON object whose "query" field carries the GraphQL text "{ id }".
        out.write("{\"query\": \"{ id }\"}".getBytes(StandardCharsets.UTF_8));
      }

      assertEquals(200, connection.getResponseCode());
      // The header is lower-cased so the check ignores the case in which the server writes the
      // charset.
      assertEquals("application/json;charset=utf-8", connection.getContentType().toLowerCase());
      // The query selects only id, which comes back null.
      assertEquals("{\"data\":{\"id\":null}}", ServerRun.read(connection.getInputStream()));
    }
  }
}
