/*
 * Holds a single static accessor typed with UpgradeDBStorageSetResult and its internal interface.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.UpgradeDBStorageSetResult;

/**
 * Holder for the friend accessor that entity.UpgradeDBStorageSetResult registers; it is never instantiated.
 */
public class UpgradeDBStorageSetResultInternalAccess {
  /**
   * Constructed once from UpgradeDBStorageSetResult.class when the class initializes; being static
   * and final, every reader gets this same instance.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<UpgradeDBStorageSetResult, UpgradeDBStorageSetResultInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<UpgradeDBStorageSetResult, UpgradeDBStorageSetResultInternal>>(UpgradeDBStorageSetResult.class);

  private UpgradeDBStorageSetResultInternalAccess() {
  }
}
