package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.ActivityClass;

/**
 * Holder for the friend accessor that typekey.ActivityClass registers; it is never instantiated.
 */
public class ActivityClassInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<ActivityClass>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<ActivityClass>>(ActivityClass.class);

  private ActivityClassInternalAccess() {
  }
}
