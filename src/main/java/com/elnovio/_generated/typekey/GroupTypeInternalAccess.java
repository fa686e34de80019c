package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.GroupType;

/**
 * Holder for the friend accessor that typekey.GroupType registers; it is never instantiated.
 */
public class GroupTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<GroupType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<GroupType>>(GroupType.class);

  private GroupTypeInternalAccess() {
  }
}
