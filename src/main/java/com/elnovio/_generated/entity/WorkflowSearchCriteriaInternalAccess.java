/*
 * Holds the WorkflowSearchCriteria friend accessor as a single public static final field.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.WorkflowSearchCriteria;

/**
 * Holder for the friend accessor that entity.WorkflowSearchCriteria registers; it is never instantiated.
 */
public class WorkflowSearchCriteriaInternalAccess {
  /**
   * Built once at class initialization from WorkflowSearchCriteria.class, with generics pairing
   * that entity to WorkflowSearchCriteriaInternal.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<WorkflowSearchCriteria, WorkflowSearchCriteriaInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<WorkflowSearchCriteria, WorkflowSearchCriteriaInternal>>(WorkflowSearchCriteria.class);

  private WorkflowSearchCriteriaInternalAccess() {
  }
}
