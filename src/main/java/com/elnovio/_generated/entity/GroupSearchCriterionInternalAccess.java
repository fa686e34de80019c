/*
 * Holds a single static accessor that links entity.GroupSearchCriterion to
 * GroupSearchCriterionInternal.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.GroupSearchCriterion;

/**
 * Holder for the friend accessor that entity.GroupSearchCriterion registers; it is never instantiated.
 */
public class GroupSearchCriterionInternalAccess {
  /**
   * Initialized once when the class loads, from the entity class; the type arguments name the
   * public entity and its internal interface.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<GroupSearchCriterion, GroupSearchCriterionInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<GroupSearchCriterion, GroupSearchCriterionInternal>>(GroupSearchCriterion.class);

  /**
   * Private, so callers use only the static field.
   */
  private GroupSearchCriterionInternalAccess() {
  }
}
