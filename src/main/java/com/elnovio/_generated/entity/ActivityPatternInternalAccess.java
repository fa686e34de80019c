package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.ActivityPattern;

/**
 * Holder for the friend accessor that entity.ActivityPattern registers; it is never instantiated.
 */
public class ActivityPatternInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<ActivityPattern, ActivityPatternInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<ActivityPattern, ActivityPatternInternal>>(ActivityPattern.class);

  private ActivityPatternInternalAccess() {
  }
}
