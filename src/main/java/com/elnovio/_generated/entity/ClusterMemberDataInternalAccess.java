package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.ClusterMemberData;

/**
 * Holder for the friend accessor that entity.ClusterMemberData registers; it is never instantiated.
 */
public class ClusterMemberDataInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<ClusterMemberData, ClusterMemberDataInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<ClusterMemberData, ClusterMemberDataInternal>>(ClusterMemberData.class);

  private ClusterMemberDataInternalAccess() {
  }
}
