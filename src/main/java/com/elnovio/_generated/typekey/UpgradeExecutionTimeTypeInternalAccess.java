package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.UpgradeExecutionTimeType;

/**
 * Holder for the friend accessor that typekey.UpgradeExecutionTimeType registers; it is never instantiated.
 */
public class UpgradeExecutionTimeTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<UpgradeExecutionTimeType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<UpgradeExecutionTimeType>>(UpgradeExecutionTimeType.class);

  private UpgradeExecutionTimeTypeInternalAccess() {
  }
}
