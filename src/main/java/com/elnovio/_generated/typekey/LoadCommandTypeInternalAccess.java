package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.LoadCommandType;

/**
 * Holder for the friend accessor that typekey.LoadCommandType registers; it is never instantiated.
 */
public class LoadCommandTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<LoadCommandType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<LoadCommandType>>(LoadCommandType.class);

  private LoadCommandTypeInternalAccess() {
  }
}
