package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.EntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.EffDatedBase;

/**
 * Holder for the friend accessor that entity.EffDatedBase registers; it is never instantiated.
 */
public class EffDatedBaseInternalAccess {
  public static final FriendAccessor<EntityFriendAccess<EffDatedBase, EffDatedBaseInternal>> FRIEND_ACCESSOR = new FriendAccessor<EntityFriendAccess<EffDatedBase, EffDatedBaseInternal>>(EffDatedBase.class);

  private EffDatedBaseInternalAccess() {
  }
}
