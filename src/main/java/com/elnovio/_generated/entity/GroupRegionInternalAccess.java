package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.GroupRegion;

/**
 * Holder for the friend accessor that entity.GroupRegion registers; it is never instantiated.
 */
public class GroupRegionInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<GroupRegion, GroupRegionInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<GroupRegion, GroupRegionInternal>>(GroupRegion.class);

  private GroupRegionInternalAccess() {
  }
}
