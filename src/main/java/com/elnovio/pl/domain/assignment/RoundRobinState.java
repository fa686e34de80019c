/*
 * The contract a round robin pass works against: the candidate ids, each candidate's load factor
 * and current load, and the last assignee, with the loads and last assignee also writable.
 */
package com.elnovio.pl.domain.assignment;

import gw.pl.persistence.core.Key;

public interface RoundRobinState {
  public Key[] getAssigneeIds();
  public int getLoadFactor(Key assigneeId);
  public int getCurrentLoad(Key assigneeId);
  public void setCurrentLoad(Key assigneeId, int load);
  public Key getLastAssignee();
  public void setLastAssignee(Key assigneeId);
}
