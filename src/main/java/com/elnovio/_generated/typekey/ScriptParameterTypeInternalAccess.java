package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.ScriptParameterType;

/**
 * Holder for the friend accessor that typekey.ScriptParameterType registers; it is never instantiated.
 */
public class ScriptParameterTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<ScriptParameterType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<ScriptParameterType>>(ScriptParameterType.class);

  private ScriptParameterTypeInternalAccess() {
  }
}
