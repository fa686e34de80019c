package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.TempToPermEntry;

/**
 * Holder for the friend accessor that entity.TempToPermEntry registers; it is never instantiated.
 */
public class TempToPermEntryInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<TempToPermEntry, TempToPermEntryInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<TempToPermEntry, TempToPermEntryInternal>>(TempToPermEntry.class);

  private TempToPermEntryInternalAccess() {
  }
}
