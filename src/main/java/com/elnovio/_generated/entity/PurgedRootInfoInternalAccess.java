package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.PurgedRootInfo;

/**
 * Holder for the friend accessor that entity.PurgedRootInfo registers; it is never instantiated.
 */
public class PurgedRootInfoInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<PurgedRootInfo, PurgedRootInfoInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<PurgedRootInfo, PurgedRootInfoInternal>>(PurgedRootInfo.class);

  private PurgedRootInfoInternalAccess() {
  }
}
