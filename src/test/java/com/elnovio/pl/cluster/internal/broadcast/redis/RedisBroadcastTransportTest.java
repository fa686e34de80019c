package com.elnovio.pl.cluster.internal.broadcast.redis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elnovio.commons.product.GWProduct;

import gw.plugin.cluster.ClusterBroadcastTransport;
import gw.plugin.cluster.ClusterBroadcastTransportCallback;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.jetty.server.handler.ContextHandler;
import org.junit.Test;

/**
 * The Redis broadcast transport carries a message between two nodes through the Redis server on this
 * machine (started by .ci/redis.sh on 127.0.0.1:6379).
 */
public class RedisBroadcastTransportTest {

  private static ClusterBroadcastTransport node(String channel, String serverId, ClusterBroadcastTransportCallback callback) {
    // As the OSGi runtime does it: the component is constructed, then activated with its configuration
    // (plug-in parameters arrive as strings).
    Map<String, Object> config = new HashMap<>();
    config.put("redisServer", "127.0.0.1");
    config.put("redisPort", "6379");
    config.put("channel", channel);
    config.put("batchWriteInterval", "50");
    RedisBroadcastTransportFactory factory = new RedisBroadcastTransportFactory();
    factory.setConfiguration(config);
    return factory.newClusterBroadcastTransport(UUID.randomUUID(), serverId, callback, "test");
  }

  /** A cluster member that keeps what it receives. */
  private static class Member implements ClusterBroadcastTransportCallback {
    final BlockingQueue<String> _received = new LinkedBlockingQueue<>();

    @Override
    public boolean receive(byte[] bytes) {
      _received.add(new String(bytes, StandardCharsets.UTF_8));
      return true;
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
  public void carriesAMessageFromOneNodeToAnother() throws Exception {
    // The server's servlet enables the product (its code names the default channel) before transports start.
    GWProduct.enableProduct(new ContextHandler().getServletContext());
    String channel = "test_" + UUID.randomUUID();
    Member bMember = new Member();
    ClusterBroadcastTransport a = node(channel, "a", new Member());
    ClusterBroadcastTransport b = node(channel, "b", bMember);
    a.start();
    b.start();
    try {
      a.send("hello cluster".getBytes(StandardCharsets.UTF_8));
      String received = bMember._received.poll(10, TimeUnit.SECONDS);
      assertEquals("hello cluster", received);
      assertTrue(a.getStatistics().getMessagesSent() >= 1);
      assertTrue(b.getStatistics().getMessagesReceived() >= 1);
    } finally {
      a.stop();
      b.stop();
    }
  }
}
