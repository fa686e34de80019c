package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.BatchProcessType;

/**
 * Holder for the friend accessor that typekey.BatchProcessType registers; it is never instantiated.
 */
public class BatchProcessTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<BatchProcessType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<BatchProcessType>>(BatchProcessType.class);

  private BatchProcessTypeInternalAccess() {
  }
}
