package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.AssignmentSearchType;

/**
 * Holder for the friend accessor that typekey.AssignmentSearchType registers; it is never instantiated.
 */
public class AssignmentSearchTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<AssignmentSearchType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<AssignmentSearchType>>(AssignmentSearchType.class);

  private AssignmentSearchTypeInternalAccess() {
  }
}
