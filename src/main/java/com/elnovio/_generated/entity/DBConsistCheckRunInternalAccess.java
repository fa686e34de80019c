package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.DBConsistCheckRun;

/**
 * Holder for the friend accessor that entity.DBConsistCheckRun registers; it is never instantiated.
 */
public class DBConsistCheckRunInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<DBConsistCheckRun, DBConsistCheckRunInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<DBConsistCheckRun, DBConsistCheckRunInternal>>(DBConsistCheckRun.class);

  private DBConsistCheckRunInternalAccess() {
  }
}
