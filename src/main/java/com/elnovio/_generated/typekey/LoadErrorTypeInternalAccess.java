package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.LoadErrorType;

/**
 * Holder for the friend accessor that typekey.LoadErrorType registers; it is never instantiated.
 */
public class LoadErrorTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<LoadErrorType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<LoadErrorType>>(LoadErrorType.class);

  private LoadErrorTypeInternalAccess() {
  }
}
