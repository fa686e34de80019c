package com.elnovio.commons.jetty;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Starts the server with the launcher in its own JVM, in a fresh folder (so it creates its
 * database), waits until the ping servlet answers MULTIUSER and the log says the server is ready,
 * and stops the server through the stop port (the stop command ends that JVM).
 */
public class GWServerJettyServerMainTest {

  @Test
  public void startsServesAndStopsOnStopCommand() throws Exception {
    int port = freePort();
    int stopPort = freePort();
    File log = File.createTempFile("jetty-main", ".log");
    log.deleteOnExit();
    File workDir = Files.createTempDirectory("jetty-main").toFile();
    // The Gradle API is handed to the 034 plug-in by Gradle (provided scope): the server runs
    // without it, and its slf4j binding would take over the server's log.
    String classPath = Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator))
        .filter(entry -> !entry.contains("gradle-api")).collect(Collectors.joining(File.pathSeparator));
    Process server = new ProcessBuilder(
        new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-Dgw.devroot.dir=" + new File("src/main/webapp").getAbsolutePath(), "-Dorg.mortbay.xml.XmlParser.NotValidating=true",
        "-cp", classPath,
        GWServerJettyServerMain.class.getName(),
        "-appName", "app", "-port", String.valueOf(port), "-stopPort", String.valueOf(stopPort),
        "-stopKey", "secret", "-modulesFile", new File("src/main/webapp/modules/modules.xml").getAbsolutePath())
        .directory(workDir).redirectErrorStream(true).redirectOutput(log).start();
    try {
      String ping = getWhenUp(new URL("http://127.0.0.1:" + port + "/app/ping?v=2"), server);
      assertTrue(ping, ping.contains("\"runLevelName\": \"MULTIUSER\""));
      assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("***** Elnovio ready *****"));

      GWServerJettyServerStopMain.main(new String[] {"-stopPort", String.valueOf(stopPort), "-stopKey", "secret"});

      assertTrue("server still running after the stop command", server.waitFor(60, TimeUnit.SECONDS));
      assertEquals(0, server.exitValue());
    } finally {
      server.destroyForcibly();
    }
  }

  private static int freePort() throws IOException {
    try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
      return socket.getLocalPort();
    }
  }

  private static String getWhenUp(URL url, Process server) throws Exception {
    long deadline = System.currentTimeMillis() + 60000;
    while (true) {
      try {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        if (connection.getResponseCode() != 200) {
          throw new IOException("HTTP " + connection.getResponseCode());
        }
        try (InputStream in = connection.getInputStream()) {
          ByteArrayOutputStream body = new ByteArrayOutputStream();
          byte[] buffer = new byte[1024];
          for (int n; (n = in.read(buffer)) != -1; ) {
            body.write(buffer, 0, n);
          }
          return new String(body.toByteArray(), StandardCharsets.UTF_8);
        }
      } catch (IOException notUpYet) {
        if (!server.isAlive() || System.currentTimeMillis() > deadline) {
          throw notUpYet;
        }
        Thread.sleep(200);
      }
    }
  }
}
