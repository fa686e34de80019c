/*
 * Round robin state over users, built on a DynamicAssignmentState. The base class receives the
 * assignment state, the candidate ids and the AssignmentType; this subclass reads and writes the
 * last assigned user on that assignment state.
 */
package com.elnovio.pl.domain.assignment;

import gw.pl.persistence.core.Key;

import entity.DynamicAssignmentState;

import gw.api.assignment.AssignmentType;

import java.util.Set;

public class RoundRobinUserFingerprintState extends RoundRobinFingerprintStateBase {
  public RoundRobinUserFingerprintState (DynamicAssignmentState assignmentState,
                                         Set<Key> asssigneeIds,
                                         AssignmentType type) {
    super(assignmentState, asssigneeIds, type);
  }

  public Key getLastAssignee() {
    return _type.getLastAssignedUser(_assignmentState);
  }

  public void setLastAssignee(Key assigneeId) {
    _type.setLastAssignedUser(_assignmentState, assigneeId);
  }
}
