package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.CreateUpdateOp;

/**
 * Holder for the friend accessor that entity.CreateUpdateOp registers; it is never instantiated.
 */
public class CreateUpdateOpInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<CreateUpdateOp, CreateUpdateOpInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<CreateUpdateOp, CreateUpdateOpInternal>>(CreateUpdateOp.class);

  private CreateUpdateOpInternalAccess() {
  }
}
