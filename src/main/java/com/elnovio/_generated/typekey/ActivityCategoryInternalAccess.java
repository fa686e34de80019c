package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.ActivityCategory;

/**
 * Holder for the friend accessor that typekey.ActivityCategory registers; it is never instantiated.
 */
public class ActivityCategoryInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<ActivityCategory>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<ActivityCategory>>(ActivityCategory.class);

  private ActivityCategoryInternalAccess() {
  }
}
