package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.AssignmentSelectionType;

/**
 * Holder for the friend accessor that typekey.AssignmentSelectionType registers; it is never instantiated.
 */
public class AssignmentSelectionTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<AssignmentSelectionType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<AssignmentSelectionType>>(AssignmentSelectionType.class);

  private AssignmentSelectionTypeInternalAccess() {
  }
}
