package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.Region;

/**
 * Holder for the friend accessor that entity.Region registers; it is never instantiated.
 */
public class RegionInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<Region, RegionInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<Region, RegionInternal>>(Region.class);

  private RegionInternalAccess() {
  }
}
