package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.ValidationResult;

/**
 * Holder for the friend accessor that entity.ValidationResult registers; it is never instantiated.
 */
public class ValidationResultInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<ValidationResult, ValidationResultInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<ValidationResult, ValidationResultInternal>>(ValidationResult.class);

  private ValidationResultInternalAccess() {
  }
}
