package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.RuleSetType;

/**
 * Holder for the friend accessor that typekey.RuleSetType registers; it is never instantiated.
 */
public class RuleSetTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<RuleSetType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<RuleSetType>>(RuleSetType.class);

  private RuleSetTypeInternalAccess() {
  }
}
