package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.FieldValidation;

/**
 * Holder for the friend accessor that entity.FieldValidation registers; it is never instantiated.
 */
public class FieldValidationInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<FieldValidation, FieldValidationInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<FieldValidation, FieldValidationInternal>>(FieldValidation.class);

  private FieldValidationInternalAccess() {
  }
}
