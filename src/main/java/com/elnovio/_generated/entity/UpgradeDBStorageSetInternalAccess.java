/*
 * Holds one static accessor typed with UpgradeDBStorageSet and UpgradeDBStorageSetInternal.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.UpgradeDBStorageSet;

/**
 * Holder for the friend accessor that entity.UpgradeDBStorageSet registers; it is never instantiated.
 */
public class UpgradeDBStorageSetInternalAccess {
  /**
   * Built once from UpgradeDBStorageSet.class during class initialization; static and final, so
   * this instance is shared by all callers.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<UpgradeDBStorageSet, UpgradeDBStorageSetInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<UpgradeDBStorageSet, UpgradeDBStorageSetInternal>>(UpgradeDBStorageSet.class);

  private UpgradeDBStorageSetInternalAccess() {
  }
}
