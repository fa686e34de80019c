package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.EntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.Validatable;

/**
 * Holder for the friend accessor that entity.Validatable registers; it is never instantiated.
 */
public class ValidatableInternalAccess {
  public static final FriendAccessor<EntityFriendAccess<Validatable, ValidatableInternal>> FRIEND_ACCESSOR = new FriendAccessor<EntityFriendAccess<Validatable, ValidatableInternal>>(Validatable.class);

  private ValidatableInternalAccess() {
  }
}
