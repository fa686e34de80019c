package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.MergeConflictResolution;

/**
 * Holder for the friend accessor that typekey.MergeConflictResolution registers; it is never instantiated.
 */
public class MergeConflictResolutionInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<MergeConflictResolution>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<MergeConflictResolution>>(MergeConflictResolution.class);

  private MergeConflictResolutionInternalAccess() {
  }
}
