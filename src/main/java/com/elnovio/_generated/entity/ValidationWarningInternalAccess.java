package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.ValidationWarning;

/**
 * Holder for the friend accessor that entity.ValidationWarning registers; it is never instantiated.
 */
public class ValidationWarningInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<ValidationWarning, ValidationWarningInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<ValidationWarning, ValidationWarningInternal>>(ValidationWarning.class);

  private ValidationWarningInternalAccess() {
  }
}
