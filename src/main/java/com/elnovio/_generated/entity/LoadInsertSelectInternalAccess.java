package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.LoadInsertSelect;

/**
 * Holder for the friend accessor that entity.LoadInsertSelect registers; it is never instantiated.
 */
public class LoadInsertSelectInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<LoadInsertSelect, LoadInsertSelectInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<LoadInsertSelect, LoadInsertSelectInternal>>(LoadInsertSelect.class);

  private LoadInsertSelectInternalAccess() {
  }
}
