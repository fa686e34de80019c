package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.SynchState;

/**
 * Holder for the friend accessor that typekey.SynchState registers; it is never instantiated.
 */
public class SynchStateInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<SynchState>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<SynchState>>(SynchState.class);

  private SynchStateInternalAccess() {
  }
}
