package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.DataDistributionType;

/**
 * Holder for the friend accessor that typekey.DataDistributionType registers; it is never instantiated.
 */
public class DataDistributionTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<DataDistributionType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<DataDistributionType>>(DataDistributionType.class);

  private DataDistributionTypeInternalAccess() {
  }
}
