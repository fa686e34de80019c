package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.AssignmentStatus;

/**
 * Holder for the friend accessor that typekey.AssignmentStatus registers; it is never instantiated.
 */
public class AssignmentStatusInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<AssignmentStatus>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<AssignmentStatus>>(AssignmentStatus.class);

  private AssignmentStatusInternalAccess() {
  }
}
