package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.GenderType;

/**
 * Holder for the friend accessor that typekey.GenderType registers; it is never instantiated.
 */
public class GenderTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<GenderType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<GenderType>>(GenderType.class);

  private GenderTypeInternalAccess() {
  }
}
