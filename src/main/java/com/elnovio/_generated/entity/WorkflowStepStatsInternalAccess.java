package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.WorkflowStepStats;

/**
 * Holder for the friend accessor that entity.WorkflowStepStats registers; it is never instantiated.
 */
public class WorkflowStepStatsInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<WorkflowStepStats, WorkflowStepStatsInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<WorkflowStepStats, WorkflowStepStatsInternal>>(WorkflowStepStats.class);

  private WorkflowStepStatsInternalAccess() {
  }
}
