package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.ValidationIssue;

/**
 * Holder for the friend accessor that typekey.ValidationIssue registers; it is never instantiated.
 */
public class ValidationIssueInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<ValidationIssue>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<ValidationIssue>>(ValidationIssue.class);

  private ValidationIssueInternalAccess() {
  }
}
