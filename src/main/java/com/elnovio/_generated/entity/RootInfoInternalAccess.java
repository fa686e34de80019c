package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.EntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.RootInfo;

/**
 * Holder for the friend accessor that entity.RootInfo registers; it is never instantiated.
 */
public class RootInfoInternalAccess {
  public static final FriendAccessor<EntityFriendAccess<RootInfo, RootInfoInternal>> FRIEND_ACCESSOR = new FriendAccessor<EntityFriendAccess<RootInfo, RootInfoInternal>>(RootInfo.class);

  private RootInfoInternalAccess() {
  }
}
