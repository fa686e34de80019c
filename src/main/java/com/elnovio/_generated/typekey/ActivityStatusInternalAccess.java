package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.ActivityStatus;

/**
 * Holder for the friend accessor that typekey.ActivityStatus registers; it is never instantiated.
 */
public class ActivityStatusInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<ActivityStatus>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<ActivityStatus>>(ActivityStatus.class);

  private ActivityStatusInternalAccess() {
  }
}
