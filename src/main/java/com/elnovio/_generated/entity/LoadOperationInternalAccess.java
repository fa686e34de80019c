package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.LoadOperation;

/**
 * Holder for the friend accessor that entity.LoadOperation registers; it is never instantiated.
 */
public class LoadOperationInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<LoadOperation, LoadOperationInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<LoadOperation, LoadOperationInternal>>(LoadOperation.class);

  private LoadOperationInternalAccess() {
  }
}
