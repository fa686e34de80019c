/*
 * Holds a single static accessor that links entity.GroupSearchCriteria to
 * GroupSearchCriteriaInternal.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.GroupSearchCriteria;

/**
 * Holder for the friend accessor that entity.GroupSearchCriteria registers; it is never instantiated.
 */
public class GroupSearchCriteriaInternalAccess {
  /**
   * Created during class initialization from GroupSearchCriteria.class; the generic arguments tie
   * the entity to its internal interface.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<GroupSearchCriteria, GroupSearchCriteriaInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<GroupSearchCriteria, GroupSearchCriteriaInternal>>(GroupSearchCriteria.class);

  /**
   * Private, so the class is only a holder for the field.
   */
  private GroupSearchCriteriaInternalAccess() {
  }
}
