package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.ILElementType;

/**
 * Holder for the friend accessor that typekey.ILElementType registers; it is never instantiated.
 */
public class ILElementTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<ILElementType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<ILElementType>>(ILElementType.class);

  private ILElementTypeInternalAccess() {
  }
}
