/*
 * Holds one static accessor typed with UpgradeDBStorageSetColumn and its internal interface.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.UpgradeDBStorageSetColumn;

/**
 * Holder for the friend accessor that entity.UpgradeDBStorageSetColumn registers; it is never instantiated.
 */
public class UpgradeDBStorageSetColumnInternalAccess {
  /**
   * Created once from UpgradeDBStorageSetColumn.class when the class loads; static and final, so
   * all code that reads it shares this one instance.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<UpgradeDBStorageSetColumn, UpgradeDBStorageSetColumnInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<UpgradeDBStorageSetColumn, UpgradeDBStorageSetColumnInternal>>(UpgradeDBStorageSetColumn.class);

  private UpgradeDBStorageSetColumnInternalAccess() {
  }
}
