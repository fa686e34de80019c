package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.UpgradeVTDBMSDump;

/**
 * Holder for the friend accessor that entity.UpgradeVTDBMSDump registers; it is never instantiated.
 */
public class UpgradeVTDBMSDumpInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<UpgradeVTDBMSDump, UpgradeVTDBMSDumpInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<UpgradeVTDBMSDump, UpgradeVTDBMSDumpInternal>>(UpgradeVTDBMSDump.class);

  private UpgradeVTDBMSDumpInternalAccess() {
  }
}
