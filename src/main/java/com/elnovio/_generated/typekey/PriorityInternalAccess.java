package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.Priority;

/**
 * Holder for the friend accessor that typekey.Priority registers; it is never instantiated.
 */
public class PriorityInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<Priority>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<Priority>>(Priority.class);

  private PriorityInternalAccess() {
  }
}
