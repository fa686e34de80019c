package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.UpdateBatch;

/**
 * Holder for the friend accessor that entity.UpdateBatch registers; it is never instantiated.
 */
public class UpdateBatchInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<UpdateBatch, UpdateBatchInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<UpdateBatch, UpdateBatchInternal>>(UpdateBatch.class);

  private UpdateBatchInternalAccess() {
  }
}
