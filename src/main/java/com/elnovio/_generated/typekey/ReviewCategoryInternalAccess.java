package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.ReviewCategory;

/**
 * Holder for the friend accessor that typekey.ReviewCategory registers; it is never instantiated.
 */
public class ReviewCategoryInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<ReviewCategory>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<ReviewCategory>>(ReviewCategory.class);

  private ReviewCategoryInternalAccess() {
  }
}
