package com.elnovio.pl.system.cluster.impl.messages;

import com.elnovio.pl.system.cluster.impl.ClusterMemberDetails;

import java.io.Serializable;

/**
 * Sent by a member that has joined the cluster, so the other members add it to their view.
 */
public class NewMemberNotification implements Serializable
{
  private final ClusterMemberDetails _newMember;

  public NewMemberNotification(ClusterMemberDetails newMember)
  {
    _newMember = newMember;
  }

  public ClusterMemberDetails getNewMember()
  {
    return _newMember;
  }
}
