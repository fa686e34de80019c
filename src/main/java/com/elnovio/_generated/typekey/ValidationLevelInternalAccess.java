package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.ValidationLevel;

/**
 * Holder for the friend accessor that typekey.ValidationLevel registers; it is never instantiated.
 */
public class ValidationLevelInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<ValidationLevel>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<ValidationLevel>>(ValidationLevel.class);

  private ValidationLevelInternalAccess() {
  }
}
