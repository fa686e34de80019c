package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.BatchProcessTypeUsage;

/**
 * Holder for the friend accessor that typekey.BatchProcessTypeUsage registers; it is never instantiated.
 */
public class BatchProcessTypeUsageInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<BatchProcessTypeUsage>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<BatchProcessTypeUsage>>(BatchProcessTypeUsage.class);

  private BatchProcessTypeUsageInternalAccess() {
  }
}
