package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.DeleteUpdateOp;

/**
 * Holder for the friend accessor that entity.DeleteUpdateOp registers; it is never instantiated.
 */
public class DeleteUpdateOpInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<DeleteUpdateOp, DeleteUpdateOpInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<DeleteUpdateOp, DeleteUpdateOpInternal>>(DeleteUpdateOp.class);

  private DeleteUpdateOpInternalAccess() {
  }
}
