package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.EntityValidation;

/**
 * Holder for the friend accessor that entity.EntityValidation registers; it is never instantiated.
 */
public class EntityValidationInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<EntityValidation, EntityValidationInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<EntityValidation, EntityValidationInternal>>(EntityValidation.class);

  private EntityValidationInternalAccess() {
  }
}
