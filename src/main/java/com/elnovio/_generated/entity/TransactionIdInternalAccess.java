package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.TransactionId;

/**
 * Holder for the friend accessor that entity.TransactionId registers; it is never instantiated.
 */
public class TransactionIdInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<TransactionId, TransactionIdInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<TransactionId, TransactionIdInternal>>(TransactionId.class);

  private TransactionIdInternalAccess() {
  }
}
