package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.FailoverState;

/**
 * Holder for the friend accessor that typekey.FailoverState registers; it is never instantiated.
 */
public class FailoverStateInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<FailoverState>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<FailoverState>>(FailoverState.class);

  private FailoverStateInternalAccess() {
  }
}
