package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.BusinessWeek;

/**
 * Holder for the friend accessor that entity.BusinessWeek registers; it is never instantiated.
 */
public class BusinessWeekInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<BusinessWeek, BusinessWeekInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<BusinessWeek, BusinessWeekInternal>>(BusinessWeek.class);

  private BusinessWeekInternalAccess() {
  }
}
