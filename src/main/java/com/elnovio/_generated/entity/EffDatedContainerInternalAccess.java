package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.EntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.EffDatedContainer;

/**
 * Holder for the friend accessor that entity.EffDatedContainer registers; it is never instantiated.
 */
public class EffDatedContainerInternalAccess {
  public static final FriendAccessor<EntityFriendAccess<EffDatedContainer, EffDatedContainerInternal>> FRIEND_ACCESSOR = new FriendAccessor<EntityFriendAccess<EffDatedContainer, EffDatedContainerInternal>>(EffDatedContainer.class);

  private EffDatedContainerInternalAccess() {
  }
}
