/*
 * Declares how a group's assignment state is found, reloaded from storage and brought in line with
 * the group's current members before round-robin assignment. Lookups take a group ID, optionally a
 * group type, and a flag for including child groups. The state found is then passed to the prepare
 * methods.
 */
package com.elnovio.pl.domain.assignment;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.tl.GroupType;

import gw.api.assignment.AssignmentType;

import java.util.List;

/**
 * Defines how GroupAssignmentState is looked up, refreshed and synchronized with group membership.
 */
public interface GroupAssignmentStatePersistence {

  public GroupAssignmentStateBase prepareGroupAssignmentState(GroupAssignmentStateBase originalState);
  public RoundRobinUserState prepareAndSynchAssignmentState(GroupAssignmentStateBase originalState, GroupBase group, AssignmentType assignmentType, boolean includeChildGroups);
  public GroupAssignmentStateBase getGroupAssignmentState(Key groupID, boolean includeChildGroups);
  public GroupAssignmentStateBase getGroupAssignmentState(Key groupID, GroupType groupType, boolean includeChildGroups);
  public List<Key> getGroupsMatchingState(List<Key> groupIDs, GroupType groupType, boolean includeChildGroups);

}
