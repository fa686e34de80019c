package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.EntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.Versionable;

/**
 * Holder for the friend accessor that entity.Versionable registers; it is never instantiated.
 */
public class VersionableInternalAccess {
  public static final FriendAccessor<EntityFriendAccess<Versionable, VersionableInternal>> FRIEND_ACCESSOR = new FriendAccessor<EntityFriendAccess<Versionable, VersionableInternal>>(Versionable.class);

  private VersionableInternalAccess() {
  }
}
