package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.UserBackup;

/**
 * Holder for the friend accessor that entity.UserBackup registers; it is never instantiated.
 */
public class UserBackupInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<UserBackup, UserBackupInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<UserBackup, UserBackupInternal>>(UserBackup.class);

  private UserBackupInternalAccess() {
  }
}
