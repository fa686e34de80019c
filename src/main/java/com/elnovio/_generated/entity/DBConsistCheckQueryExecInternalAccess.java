/*
 * Offers the one accessor that links DBConsistCheckQueryExec to its internal interface.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.DBConsistCheckQueryExec;

/**
 * Holder for the friend accessor that entity.DBConsistCheckQueryExec registers; it is never instantiated.
 */
public class DBConsistCheckQueryExecInternalAccess {
  /**
   * Created when the class initializes, from DBConsistCheckQueryExec.class, and because it is
   * final the reference cannot be replaced.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<DBConsistCheckQueryExec, DBConsistCheckQueryExecInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<DBConsistCheckQueryExec, DBConsistCheckQueryExecInternal>>(DBConsistCheckQueryExec.class);

  /**
   * The constructor is private and empty, which prevents instances.
   */
  private DBConsistCheckQueryExecInternalAccess() {
  }
}
