package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.StateAbbreviation;

/**
 * Holder for the friend accessor that typekey.StateAbbreviation registers; it is never instantiated.
 */
public class StateAbbreviationInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<StateAbbreviation>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<StateAbbreviation>>(StateAbbreviation.class);

  private StateAbbreviationInternalAccess() {
  }
}
