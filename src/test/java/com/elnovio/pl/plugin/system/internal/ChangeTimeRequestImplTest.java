/*
 * Builds a request over a proxy channel whose getMembers returns two members and whose other
 * methods return null. Both members acknowledge with false, and the request is then expected to
 * count all acknowledgements as received and to report itself done.
 */
package com.elnovio.pl.plugin.system.internal;

import static org.junit.Assert.assertTrue;

import com.elnovio.pl.system.cluster.ClusterChannel;
import com.elnovio.pl.system.cluster.ClusterMember;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ChangeTimeRequestImplTest {

  @Test
  public void twoFailedAcksCompleteTheRequest() {
    List<ClusterMember> members = Arrays.asList(member("a"), member("b"));
    ClusterChannel channel = (ClusterChannel) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[]{ClusterChannel.class}, (proxy, method, args) -> method.getName().equals("getMembers") ? members : null);
    ChangeTimeRequestImpl request = new ChangeTimeRequestImpl(channel, 1000L, 0L, 30L, TimeUnit.SECONDS);

    request.ackRequest(members.get(0), false);
    request.ackRequest(members.get(1), false);

    assertTrue(request.areAllAcksReceived());
    assertTrue(request.isDone());
  }

  /**
   * Each member's server id doubles as its UUID string, so the two members differ only by that id;
   * the UUID object is null.
   */
  private static ClusterMember member(String serverId) {
    return new ClusterMember() {
      public String getServerId() { return serverId; }
      public String getUUID() { return serverId; }
      public UUID getUUIDAsObject() { return null; }
    };
  }
}
