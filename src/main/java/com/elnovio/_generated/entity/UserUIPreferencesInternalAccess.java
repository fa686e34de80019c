package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.UserUIPreferences;

/**
 * Holder for the friend accessor that entity.UserUIPreferences registers; it is never instantiated.
 */
public class UserUIPreferencesInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<UserUIPreferences, UserUIPreferencesInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<UserUIPreferences, UserUIPreferencesInternal>>(UserUIPreferences.class);

  private UserUIPreferencesInternalAccess() {
  }
}
