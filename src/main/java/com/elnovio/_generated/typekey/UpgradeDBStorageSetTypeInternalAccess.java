package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.UpgradeDBStorageSetType;

/**
 * Holder for the friend accessor that typekey.UpgradeDBStorageSetType registers; it is never instantiated.
 */
public class UpgradeDBStorageSetTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<UpgradeDBStorageSetType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<UpgradeDBStorageSetType>>(UpgradeDBStorageSetType.class);

  private UpgradeDBStorageSetTypeInternalAccess() {
  }
}
