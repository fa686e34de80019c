package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.CustomDDColumn;

/**
 * Holder for the friend accessor that entity.CustomDDColumn registers; it is never instantiated.
 */
public class CustomDDColumnInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<CustomDDColumn, CustomDDColumnInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<CustomDDColumn, CustomDDColumnInternal>>(CustomDDColumn.class);

  private CustomDDColumnInternalAccess() {
  }
}
