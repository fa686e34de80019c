package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.ReviewServiceType;

/**
 * Holder for the friend accessor that typekey.ReviewServiceType registers; it is never instantiated.
 */
public class ReviewServiceTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<ReviewServiceType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<ReviewServiceType>>(ReviewServiceType.class);

  private ReviewServiceTypeInternalAccess() {
  }
}
