package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.EntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.KeyableBean;

/**
 * Holder for the friend accessor that entity.KeyableBean registers; it is never instantiated.
 */
public class KeyableBeanInternalAccess {
  public static final FriendAccessor<EntityFriendAccess<KeyableBean, KeyableBeanInternal>> FRIEND_ACCESSOR = new FriendAccessor<EntityFriendAccess<KeyableBean, KeyableBeanInternal>>(KeyableBean.class);

  private KeyableBeanInternalAccess() {
  }
}
