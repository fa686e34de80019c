package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.GeneralValidation;

/**
 * Holder for the friend accessor that entity.GeneralValidation registers; it is never instantiated.
 */
public class GeneralValidationInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<GeneralValidation, GeneralValidationInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<GeneralValidation, GeneralValidationInternal>>(GeneralValidation.class);

  private GeneralValidationInternalAccess() {
  }
}
