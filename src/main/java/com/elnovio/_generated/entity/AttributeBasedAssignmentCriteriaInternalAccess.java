/*
 * Provides one static accessor typed to link AttributeBasedAssignmentCriteria with
 * AttributeBasedAssignmentCriteriaInternal.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.AttributeBasedAssignmentCriteria;

/**
 * Holder for the friend accessor that entity.AttributeBasedAssignmentCriteria registers; it is never instantiated.
 */
public class AttributeBasedAssignmentCriteriaInternalAccess {
  /**
   * Built once on class load; the class literal passed in must name the same entity as the first
   * type argument.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<AttributeBasedAssignmentCriteria, AttributeBasedAssignmentCriteriaInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<AttributeBasedAssignmentCriteria, AttributeBasedAssignmentCriteriaInternal>>(AttributeBasedAssignmentCriteria.class);

  /**
   * Private, so the class only serves its static field.
   */
  private AttributeBasedAssignmentCriteriaInternalAccess() {
  }
}
