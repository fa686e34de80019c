package com.elnovio.pl.domain.assignment;

import gw.pl.persistence.core.Key;

import entity.DynamicAssignmentState;

import gw.api.assignment.AssignmentType;

import java.util.Set;

/**
 * A fingerprint round robin state over a set of group ids, tracking the last assigned group.
 */
public class RoundRobinGroupFingerprintState extends RoundRobinFingerprintStateBase {
  public RoundRobinGroupFingerprintState(DynamicAssignmentState assignmentState, Set<Key> asssigneeIds, AssignmentType type) {
    super(assignmentState, asssigneeIds, type);
  }

  /**
   * The value is read through the AssignmentType from the persisted dynamic state. It is written
   * back through the same type, so it lives on that state bean.
   */
  public Key getLastAssignee() {
    return _type.getLastAssignedGroup(_assignmentState);
  }

  /**
   * Sets the last assignee id for this round-robin state by just setting the last assigned group.
   *
   * @param assigneeId - assignee id to set.
   */
  public void setLastAssignee(Key assigneeId) {
    _type.setLastAssignedGroup(_assignmentState, assigneeId);
  }

}
