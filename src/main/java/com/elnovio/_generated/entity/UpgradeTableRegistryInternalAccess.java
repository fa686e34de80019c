/*
 * Holds a single static accessor typed with UpgradeTableRegistry and its internal interface.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.UpgradeTableRegistry;

/**
 * Holder for the friend accessor that entity.UpgradeTableRegistry registers; it is never instantiated.
 */
public class UpgradeTableRegistryInternalAccess {
  /**
   * Created once from UpgradeTableRegistry.class when the class loads; static and final, so every
   * reader sees this instance.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<UpgradeTableRegistry, UpgradeTableRegistryInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<UpgradeTableRegistry, UpgradeTableRegistryInternal>>(UpgradeTableRegistry.class);

  private UpgradeTableRegistryInternalAccess() {
  }
}
