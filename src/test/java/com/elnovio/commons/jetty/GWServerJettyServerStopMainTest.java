/*
 * Checks the stop client against the stop monitor in one JVM. A monitor listening on a loopback
 * port with one key runs its callback only when the client sends that key, and ignores a client
 * that sends any other.
 */
package com.elnovio.commons.jetty;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The stop command, sent to the stop port the server's monitor listens on.
 */
public class GWServerJettyServerStopMainTest {

  @Test
  public void stopsOnlyOnTheStopKey() throws Exception {
    int port;
    // Binding port 0 lets the system pick a free loopback port. The socket is closed right away so
    // that the monitor can bind that number.
    try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
      port = socket.getLocalPort();
    }
    final CountDownLatch stopped = new CountDownLatch(1);
    Monitor.monitor(port, "secret", new Runnable() {
      @Override
      public void run() {
        stopped.countDown();
      }
    });

    GWServerJettyServerStopMain.main(new String[] {"-stopPort", String.valueOf(port), "-stopKey", "wrong"});
    // For the wrong key the latch stays at one, so the one-second wait times out and returns
    // false. The right key must count it down within ten seconds.
    assertFalse("a wrong key stopped the server", stopped.await(1, TimeUnit.SECONDS));

    GWServerJettyServerStopMain.main(new String[] {"-stopPort", String.valueOf(port), "-stopKey", "secret"});
    assertTrue("the stop key did not stop the server", stopped.await(10, TimeUnit.SECONDS));
  }
}
