package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.MergeConflictStrategy;

/**
 * Holder for the friend accessor that typekey.MergeConflictStrategy registers; it is never instantiated.
 */
public class MergeConflictStrategyInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<MergeConflictStrategy>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<MergeConflictStrategy>>(MergeConflictStrategy.class);

  private MergeConflictStrategyInternalAccess() {
  }
}
