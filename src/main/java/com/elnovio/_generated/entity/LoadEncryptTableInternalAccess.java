package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.LoadEncryptTable;

/**
 * Holder for the friend accessor that entity.LoadEncryptTable registers; it is never instantiated.
 */
public class LoadEncryptTableInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<LoadEncryptTable, LoadEncryptTableInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<LoadEncryptTable, LoadEncryptTableInternal>>(LoadEncryptTable.class);

  private LoadEncryptTableInternalAccess() {
  }
}
