package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.ParameterType;

/**
 * Holder for the friend accessor that typekey.ParameterType registers; it is never instantiated.
 */
public class ParameterTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<ParameterType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<ParameterType>>(ParameterType.class);

  private ParameterTypeInternalAccess() {
  }
}
