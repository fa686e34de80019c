/*
 * Defines the shared accessor that links DBStatisticsWorkItem to DBStatisticsWorkItemInternal.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.DBStatisticsWorkItem;

/**
 * Holder for the friend accessor that entity.DBStatisticsWorkItem registers; it is never instantiated.
 */
public class DBStatisticsWorkItemInternalAccess {
  /**
   * Created once at class initialization with DBStatisticsWorkItem.class, and because it is static
   * final, all callers share it.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<DBStatisticsWorkItem, DBStatisticsWorkItemInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<DBStatisticsWorkItem, DBStatisticsWorkItemInternal>>(DBStatisticsWorkItem.class);

  /**
   * The constructor is private to block instantiation.
   */
  private DBStatisticsWorkItemInternalAccess() {
  }
}
