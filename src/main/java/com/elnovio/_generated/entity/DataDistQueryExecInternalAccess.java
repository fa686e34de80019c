package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.DataDistQueryExec;

/**
 * Holder for the friend accessor that entity.DataDistQueryExec registers; it is never instantiated.
 */
public class DataDistQueryExecInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<DataDistQueryExec, DataDistQueryExecInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<DataDistQueryExec, DataDistQueryExecInternal>>(DataDistQueryExec.class);

  private DataDistQueryExecInternalAccess() {
  }
}
