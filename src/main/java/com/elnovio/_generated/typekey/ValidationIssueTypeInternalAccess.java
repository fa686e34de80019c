package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.ValidationIssueType;

/**
 * Holder for the friend accessor that typekey.ValidationIssueType registers; it is never instantiated.
 */
public class ValidationIssueTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<ValidationIssueType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<ValidationIssueType>>(ValidationIssueType.class);

  private ValidationIssueTypeInternalAccess() {
  }
}
