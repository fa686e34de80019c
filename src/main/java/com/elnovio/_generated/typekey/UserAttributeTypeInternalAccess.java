package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.UserAttributeType;

/**
 * Holder for the friend accessor that typekey.UserAttributeType registers; it is never instantiated.
 */
public class UserAttributeTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<UserAttributeType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<UserAttributeType>>(UserAttributeType.class);

  private UserAttributeTypeInternalAccess() {
  }
}
