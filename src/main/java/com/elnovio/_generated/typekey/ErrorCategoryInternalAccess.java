package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.ErrorCategory;

/**
 * Holder for the friend accessor that typekey.ErrorCategory registers; it is never instantiated.
 */
public class ErrorCategoryInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<ErrorCategory>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<ErrorCategory>>(ErrorCategory.class);

  private ErrorCategoryInternalAccess() {
  }
}
