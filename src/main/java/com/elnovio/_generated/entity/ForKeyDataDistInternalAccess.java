package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.ForKeyDataDist;

/**
 * Holder for the friend accessor that entity.ForKeyDataDist registers; it is never instantiated.
 */
public class ForKeyDataDistInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<ForKeyDataDist, ForKeyDataDistInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<ForKeyDataDist, ForKeyDataDistInternal>>(ForKeyDataDist.class);

  private ForKeyDataDistInternalAccess() {
  }
}
