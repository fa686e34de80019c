package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.UserSettings;

/**
 * Holder for the friend accessor that entity.UserSettings registers; it is never instantiated.
 */
public class UserSettingsInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<UserSettings, UserSettingsInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<UserSettings, UserSettingsInternal>>(UserSettings.class);

  private UserSettingsInternalAccess() {
  }
}
