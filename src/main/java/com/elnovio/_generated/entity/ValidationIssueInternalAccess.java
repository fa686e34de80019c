package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.ValidationIssue;

/**
 * Holder for the friend accessor that entity.ValidationIssue registers; it is never instantiated.
 */
public class ValidationIssueInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<ValidationIssue, ValidationIssueInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<ValidationIssue, ValidationIssueInternal>>(ValidationIssue.class);

  private ValidationIssueInternalAccess() {
  }
}
