package com.elnovio.pl.system.cluster.impl.messages;

import com.elnovio.pl.system.cluster.ClusterMember;

import java.io.Serializable;

/**
 * Asks one member whether it still runs; any answer means it does.
 */
public class AreYouAliveRequest implements Serializable
{
  private final ClusterMember _member;

  public AreYouAliveRequest(ClusterMember member)
  {
    _member = member;
  }

  /**
   * The member the request is sent to.
   */
  public ClusterMember getMember()
  {
    return _member;
  }
}
