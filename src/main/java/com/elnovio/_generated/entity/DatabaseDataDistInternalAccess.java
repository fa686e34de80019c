package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.DatabaseDataDist;

/**
 * Holder for the friend accessor that entity.DatabaseDataDist registers; it is never instantiated.
 */
public class DatabaseDataDistInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<DatabaseDataDist, DatabaseDataDistInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<DatabaseDataDist, DatabaseDataDistInternal>>(DatabaseDataDist.class);

  private DatabaseDataDistInternalAccess() {
  }
}
