/*
 * Starts two unicast transports in one cluster on the loopback address, sends a request from one
 * to the other and checks the reply and both sides' counters. node builds each transport through
 * its factory from a configuration map, and Member is the callback whose handle produces the
 * reply. The address that b.start returns is what call needs to reach b, so start must come before
 * call.
 */
package com.elnovio.pl.cluster.internal.unicast.tcp.simple;

import static org.junit.Assert.assertEquals;

import gw.plugin.cluster.ClusterUnicastTransport;
import gw.plugin.cluster.ClusterUnicastTransportCallback;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;

public class SimpleTcpUnicastTransportTest {

  private static ClusterUnicastTransport node(UUID clusterId, String serverId, ClusterUnicastTransportCallback callback) throws Exception {
    // As the OSGi runtime does it: the component is constructed, then activated with its configuration.
    Map<String, Object> config = new HashMap<>();
    config.put("bindAddr", "127.0.0.1");
    SimpleTcpUnicastTransportFactory factory = new SimpleTcpUnicastTransportFactory();
    factory.setConfiguration(config);
    return factory.newClusterUnicastTransport(clusterId, serverId, callback);
  }

  /** A cluster member's request handler: answers with a prefix and the request, or handles nothing. */
  private static class Member implements ClusterUnicastTransportCallback {
    private final String _answerPrefix;

    Member(String answerPrefix) {
      _answerPrefix = answerPrefix;
    }

    @Override
    public byte[] handle(byte[] request) {
      // A null prefix makes handle return null; with the prefix "b got ", the request "ping"
      // becomes "b got ping" in UTF-8.
      return _answerPrefix == null ? null : (_answerPrefix + new String(request, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public String getServerId(UUID serverUuid) {
      return serverUuid.toString();
    }

    @Override
    public List<UUID> getMembers() {
      return Collections.emptyList();
    }
  }

  @Test
  public void carriesARequestAndItsResponseBetweenTwoNodes() throws Exception {
    UUID clusterId = UUID.randomUUID();
    // Node a's handler has no prefix and answers nothing, so only b's handler replies.
    ClusterUnicastTransport a = node(clusterId, "a", new Member(null));
    ClusterUnicastTransport b = node(clusterId, "b", new Member("b got "));
    a.start();
    Serializable bAddress = b.start();
    try {
      byte[] response = a.call("ping".getBytes(StandardCharsets.UTF_8), bAddress, 5000);
      assertEquals("b got ping", new String(response, StandardCharsets.UTF_8));
      // The single call counts as exactly one message sent by a and one received by b, and neither
      // side records an error.
      assertEquals(1, a.getStatistics().getMessagesSent());
      assertEquals(1, b.getStatistics().getMessagesReceived());
      assertEquals(0, a.getStatistics().getErrors() + b.getStatistics().getErrors());
    } finally {
      a.stop();
      b.stop();
    }
  }
}
