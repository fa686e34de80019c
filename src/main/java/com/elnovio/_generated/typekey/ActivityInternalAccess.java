package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.Activity;

/**
 * Holder for the friend accessor that typekey.Activity registers; it is never instantiated.
 */
public class ActivityInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<Activity>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<Activity>>(Activity.class);

  private ActivityInternalAccess() {
  }
}
