package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.GroupTypeCriteria;

/**
 * Holder for the friend accessor that entity.GroupTypeCriteria registers; it is never instantiated.
 */
public class GroupTypeCriteriaInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<GroupTypeCriteria, GroupTypeCriteriaInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<GroupTypeCriteria, GroupTypeCriteriaInternal>>(GroupTypeCriteria.class);

  private GroupTypeCriteriaInternalAccess() {
  }
}
