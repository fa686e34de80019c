package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.ZoneLink;

/**
 * Holder for the friend accessor that entity.ZoneLink registers; it is never instantiated.
 */
public class ZoneLinkInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<ZoneLink, ZoneLinkInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<ZoneLink, ZoneLinkInternal>>(ZoneLink.class);

  private ZoneLinkInternalAccess() {
  }
}
