package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.State;

/**
 * Holder for the friend accessor that typekey.State registers; it is never instantiated.
 */
public class StateInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<State>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<State>>(State.class);

  private StateInternalAccess() {
  }
}
