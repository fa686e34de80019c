package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.Zone;

/**
 * Holder for the friend accessor that entity.Zone registers; it is never instantiated.
 */
public class ZoneInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<Zone, ZoneInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<Zone, ZoneInternal>>(Zone.class);

  private ZoneInternalAccess() {
  }
}
