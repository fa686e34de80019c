package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.TableDataDist;

/**
 * Holder for the friend accessor that entity.TableDataDist registers; it is never instantiated.
 */
public class TableDataDistInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<TableDataDist, TableDataDistInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<TableDataDist, TableDataDistInternal>>(TableDataDist.class);

  private TableDataDistInternalAccess() {
  }
}
