/*
 * Holds a single static accessor typed with TableUpdateStatsStatement and
 * TableUpdateStatsStatementInternal.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.TableUpdateStatsStatement;

/**
 * Holder for the friend accessor that entity.TableUpdateStatsStatement registers; it is never instantiated.
 */
public class TableUpdateStatsStatementInternalAccess {
  /**
   * Created once from TableUpdateStatsStatement.class when the class loads; being static and
   * final, it is one shared instance for all code that reads it.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<TableUpdateStatsStatement, TableUpdateStatsStatementInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<TableUpdateStatsStatement, TableUpdateStatsStatementInternal>>(TableUpdateStatsStatement.class);

  private TableUpdateStatsStatementInternalAccess() {
  }
}
