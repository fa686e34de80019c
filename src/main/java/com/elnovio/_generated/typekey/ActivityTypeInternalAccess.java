package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.ActivityType;

/**
 * Holder for the friend accessor that typekey.ActivityType registers; it is never instantiated.
 */
public class ActivityTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<ActivityType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<ActivityType>>(ActivityType.class);

  private ActivityTypeInternalAccess() {
  }
}
