package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.EntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.EffDated;

/**
 * Holder for the friend accessor that entity.EffDated registers; it is never instantiated.
 */
public class EffDatedInternalAccess {
  public static final FriendAccessor<EntityFriendAccess<EffDated, EffDatedInternal>> FRIEND_ACCESSOR = new FriendAccessor<EntityFriendAccess<EffDated, EffDatedInternal>>(EffDated.class);

  private EffDatedInternalAccess() {
  }
}
