package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.Activity;

/**
 * Holder for the friend accessor that entity.Activity registers; it is never instantiated.
 */
public class ActivityInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<Activity, ActivityInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<Activity, ActivityInternal>>(Activity.class);

  private ActivityInternalAccess() {
  }
}
