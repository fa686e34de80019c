package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.UpgradeRowCount;

/**
 * Holder for the friend accessor that entity.UpgradeRowCount registers; it is never instantiated.
 */
public class UpgradeRowCountInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<UpgradeRowCount, UpgradeRowCountInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<UpgradeRowCount, UpgradeRowCountInternal>>(UpgradeRowCount.class);

  private UpgradeRowCountInternalAccess() {
  }
}
