package com.elnovio.pl.domain.assignment;

import entity.Group;
import entity.GroupAssignmentState;

import gw.api.assignment.AssignmentType;
import gw.pl.persistence.core.Key;

import java.util.List;

import typekey.GroupType;

/**
 * Loads group assignment states, and locks and reloads them before they are used for round-robin
 * selection.
 */
public interface GroupAssignmentStatePersistence {

  /**
   * @param state The state to acquire a lock on and reload from the database
   * @return Locked and reloaded group assignment state
   */
  public GroupAssignmentState prepareGroupAssignmentState(GroupAssignmentState state);

  /**
   * Returns round-robin state. With includeSubgroups it covers the group and all its descendants;
   * otherwise only the group's own members.
   */
  public RoundRobinUserState prepareAndSynchAssignmentState(GroupAssignmentState state, Group group, AssignmentType atype, boolean includeSubgroups);

  public GroupAssignmentState getGroupAssignmentState(Key groupID, boolean includeSubgroups);

  public GroupAssignmentState getGroupAssignmentState(Key groupPK, GroupType gtype, boolean includeSubgroups);

  public List<Key> getGroupsMatchingState(List<Key> groupIDs, GroupType gtype, boolean addAll);
}
