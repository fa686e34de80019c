package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.LoadFactorType;

/**
 * Holder for the friend accessor that typekey.LoadFactorType registers; it is never instantiated.
 */
public class LoadFactorTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<LoadFactorType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<LoadFactorType>>(LoadFactorType.class);

  private LoadFactorTypeInternalAccess() {
  }
}
