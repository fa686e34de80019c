package com.elnovio.commons.jetty;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class GWServerJettyServerStopMainTest {

  @Test
  public void sendsKeyAndStopToStopPort() throws Exception {
    try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
      GWServerJettyServerStopMain.main(new String[] {"-stopPort", String.valueOf(server.getLocalPort()), "-stopKey", "secret"});

      try (Socket s = server.accept(); InputStream in = s.getInputStream()) {
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        byte[] buffer = new byte[64];
        int n;
        while ((n = in.read(buffer)) != -1) {
          received.write(buffer, 0, n);
        }
        assertEquals("secret\r\nstop\r\n", new String(received.toByteArray(), StandardCharsets.US_ASCII));
      }
    }
  }
}
