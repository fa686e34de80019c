package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.EntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.Assignable;

/**
 * Holder for the friend accessor that entity.Assignable registers; it is never instantiated.
 */
public class AssignableInternalAccess {
  public static final FriendAccessor<EntityFriendAccess<Assignable, AssignableInternal>> FRIEND_ACCESSOR = new FriendAccessor<EntityFriendAccess<Assignable, AssignableInternal>>(Assignable.class);

  private AssignableInternalAccess() {
  }
}
