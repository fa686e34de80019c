/*
 * Holds one static accessor typed with UpgradeDatamodelInfo and UpgradeDatamodelInfoInternal.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.UpgradeDatamodelInfo;

/**
 * Holder for the friend accessor that entity.UpgradeDatamodelInfo registers; it is never instantiated.
 */
public class UpgradeDatamodelInfoInternalAccess {
  /**
   * Built once from UpgradeDatamodelInfo.class at class initialization; static and final, so all
   * callers share it.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<UpgradeDatamodelInfo, UpgradeDatamodelInfoInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<UpgradeDatamodelInfo, UpgradeDatamodelInfoInternal>>(UpgradeDatamodelInfo.class);

  private UpgradeDatamodelInfoInternalAccess() {
  }
}
