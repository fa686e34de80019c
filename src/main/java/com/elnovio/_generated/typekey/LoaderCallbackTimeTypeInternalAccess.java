package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.LoaderCallbackTimeType;

/**
 * Holder for the friend accessor that typekey.LoaderCallbackTimeType registers; it is never instantiated.
 */
public class LoaderCallbackTimeTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<LoaderCallbackTimeType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<LoaderCallbackTimeType>>(LoaderCallbackTimeType.class);

  private LoaderCallbackTimeTypeInternalAccess() {
  }
}
