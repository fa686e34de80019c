package com.elnovio.commons.jetty;

import com.elnovio.pl.system.server.Version;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * The server as the README starts it: the launcher in its own JVM, in a fresh folder (so it
 * creates its database), on free ports of this machine, with the webapp of this checkout. Tests of
 * the server's jobs start one, talk to it over HTTP and stop it with the stop command.
 */
public class ServerRun implements AutoCloseable {
  public static final String STOP_KEY = "secret";
  private static final Random PORTS = new Random();

  private final Process _process;
  private final File _log;
  private final File _folder;
  private final int _port;
  private final int _stopPort;

  private ServerRun(String... systemProperties) throws IOException {
    _stopPort = freePort();
    int port;
    do {
      port = freePort();
    } while (port == _stopPort);
    _port = port;
    _log = File.createTempFile("server", ".log");
    _log.deleteOnExit();
    File workDir = Files.createTempDirectory("server").toFile();
    _folder = workDir;
    // The Gradle API is handed to the 034 plug-in by Gradle (provided scope): the server runs
    // without it, and its slf4j binding would take over the server's log.
    String classPath = Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator))
        .filter(entry -> !entry.contains("gradle-api")).collect(Collectors.joining(File.pathSeparator));
    java.util.List<String> command = new java.util.ArrayList<>(Arrays.asList(
        new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-Dgw.devroot.dir=" + new File("src/main/webapp").getAbsolutePath(), "-Dgw.port=" + _port,
        "-DSTOP.PORT=" + _stopPort, "-DSTOP.KEY=" + STOP_KEY));
    command.addAll(Arrays.asList(systemProperties));
    command.addAll(Arrays.asList("-cp", classPath, GWServerJettyServerMain.class.getName()));
    _process = new ProcessBuilder(command).directory(workDir).redirectErrorStream(true).redirectOutput(_log).start();
  }

  /** Starts a server and waits until its ping servlet answers; each argument is a -D setting of its JVM. */
  public static ServerRun start(String... systemProperties) throws Exception {
    ServerRun run = new ServerRun(systemProperties);
    try {
      run.get("/ping?v=2");
    } catch (IOException notUp) {
      String state = run._process.isAlive() ? ", server still starting" : ", server ended";
      run.close();
      String log = run.log();
      throw new IOException(notUp + state
          + "; the end of its log:\n" + log.substring(Math.max(0, log.length() - 4000)), notUp);
    }
    return run;
  }

  public URL url(String path) throws IOException {
    return new URL("http://127.0.0.1:" + _port + "/" + Version.getAppCode() + path);
  }

  /** GETs the path of the webapp, waiting for the server to come up; answers the body of a 200. */
  public String get(String path) throws Exception {
    long deadline = System.currentTimeMillis() + 60000;
    while (true) {
      try {
        HttpURLConnection connection = (HttpURLConnection) url(path).openConnection();
        if (connection.getResponseCode() != 200) {
          throw new IOException("HTTP " + connection.getResponseCode());
        }
        try (InputStream in = connection.getInputStream()) {
          return read(in);
        }
      } catch (IOException notUpYet) {
        if (!_process.isAlive() || System.currentTimeMillis() > deadline) {
          throw notUpYet;
        }
        Thread.sleep(200);
      }
    }
  }

  public String log() throws IOException {
    return new String(Files.readAllBytes(_log.toPath()), StandardCharsets.UTF_8);
  }

  /** The folder the server runs in: its database and log file are under its work folder. */
  public File folder() {
    return _folder;
  }

  public Process process() {
    return _process;
  }

  /** Sends the stop command with this key to the server's stop port, as the README's stop command does. */
  public void sendStop(String key) throws Exception {
    GWServerJettyServerStopMain.main(new String[] {"-stopPort", String.valueOf(_stopPort), "-stopKey", key});
  }

  /** Sends the stop command and waits for the server's JVM to end; answers its exit value. */
  public int stop() throws Exception {
    sendStop(STOP_KEY);
    if (!_process.waitFor(60, TimeUnit.SECONDS)) {
      throw new IllegalStateException("server still running after the stop command");
    }
    return _process.exitValue();
  }

  @Override
  public void close() {
    _process.destroyForcibly();
  }

  public static String read(InputStream in) throws IOException {
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    byte[] buffer = new byte[1024];
    for (int n; (n = in.read(buffer)) != -1; ) {
      body.write(buffer, 0, n);
    }
    return new String(body.toByteArray(), StandardCharsets.UTF_8);
  }

  /**
   * A port below the machine's ephemeral range (32768 and up) that nothing listens on: an outgoing connection of
   * this machine cannot take it in the seconds before the server binds it.
   */
  private static int freePort() throws IOException {
    for (int tries = 1; ; tries++) {
      int port = 20000 + PORTS.nextInt(12000);
      try (ServerSocket socket = new ServerSocket(port)) {
        return port;
      } catch (IOException inUse) {
        if (tries == 100) {
          throw inUse;
        }
      }
    }
  }
}
