package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.EntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.Retireable;

/**
 * Holder for the friend accessor that entity.Retireable registers; it is never instantiated.
 */
public class RetireableInternalAccess {
  public static final FriendAccessor<EntityFriendAccess<Retireable, RetireableInternal>> FRIEND_ACCESSOR = new FriendAccessor<EntityFriendAccess<Retireable, RetireableInternal>>(Retireable.class);

  private RetireableInternalAccess() {
  }
}
