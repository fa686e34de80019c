package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.StringCriterionMode;

/**
 * Holder for the friend accessor that typekey.StringCriterionMode registers; it is never instantiated.
 */
public class StringCriterionModeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<StringCriterionMode>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<StringCriterionMode>>(StringCriterionMode.class);

  private StringCriterionModeInternalAccess() {
  }
}
