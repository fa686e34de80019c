package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.EntitySourceType;

/**
 * Holder for the friend accessor that typekey.EntitySourceType registers; it is never instantiated.
 */
public class EntitySourceTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<EntitySourceType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<EntitySourceType>>(EntitySourceType.class);

  private EntitySourceTypeInternalAccess() {
  }
}
