package com.elnovio.pl.domain.assignment;

import gw.pl.persistence.core.Key;

import entity.DynamicAssignmentState;

import gw.api.assignment.AssignmentType;

import java.util.Set;

/**
 * A round robin state base class for fingerprint based dynamic assignment, in which all
 * assignees carry equal load.
 */
public abstract class RoundRobinFingerprintStateBase implements RoundRobinState {

  private Key[] _assigneeIds;
  protected AssignmentType _type;
  protected DynamicAssignmentState _assignmentState;

  /**
   * The ids are copied once into an array in the set's iteration order, so later changes to the
   * set are not seen. A null set throws NullPointerException here.
   */
  public RoundRobinFingerprintStateBase(DynamicAssignmentState assignmentState, Set<Key> asssigneeIds, AssignmentType type) {
    _assigneeIds = asssigneeIds.toArray(new Key[asssigneeIds.size()]);

    _type = type;
    _assignmentState = assignmentState;
  }


  /**
   * Returns the assignee ids of this round-robin state.
   *
   * @return the assignee ids.
   */
  public Key[] getAssigneeIds() {
    return _assigneeIds;
  }

  /**
   * All assignees are equal in this assignee so assign them all 100% equal load.
   *
   * @param assigneeId - the assigneeId (User or Group).
   * @return always returns 100
   */
  public int getLoadFactor(Key assigneeId) {
    // Every assignee gets the same fixed factor (100) and current load (0), and setCurrentLoad is
    // a no-op. Selection therefore depends only on the last assignee.
    return 100;
  }

  /**
   * Always return 0 as load shouldn't be used in a fingerprint assignment.
   *
   * @param assigneeId - the User/Group id.
   * @return always returns 0
   */
  public int getCurrentLoad(Key assigneeId) {
    return 0;
  }


  /**
   * Does nothing as load isn't used in fingerprint assignments.
   */
  public void setCurrentLoad(Key assigneeId, int load) {
  }
  
  /**
   * The last assignee is kept on the persisted assignment state, not in this object.
   */
  public abstract Key getLastAssignee();

  /**
   * Sets the last assignee id for this dynamic assignment state
   *
   * @param assigneeId assignee id to set.
   */
  public abstract void setLastAssignee(Key assigneeId);
}
