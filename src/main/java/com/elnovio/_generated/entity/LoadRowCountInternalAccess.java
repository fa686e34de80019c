package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.LoadRowCount;

/**
 * Holder for the friend accessor that entity.LoadRowCount registers; it is never instantiated.
 */
public class LoadRowCountInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<LoadRowCount, LoadRowCountInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<LoadRowCount, LoadRowCountInternal>>(LoadRowCount.class);

  private LoadRowCountInternalAccess() {
  }
}
