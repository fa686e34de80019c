package com.elnovio.pl.domain.assignment;

import com.elnovio.pl.system.dependency.PLDependencies;

import entity.Group;
import entity.GroupAssignmentState;

import gw.api.assignment.AssignmentType;
import gw.pl.persistence.core.Key;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implementation of RoundRobinState that can be used to perform round robin assignment
 * to groups.
 *
 */
class RoundRobinGroupState implements RoundRobinState {

  private AssignmentType _assignmentType;
  private List _subGroupIds;
  private GroupAssignmentState _parentGroupAssignmentState;
  private Map _groupAssignmentStates;

  /**
   * Constructor.  This constructor prepares 1) the GroupAssignmentState
   * for the current parent and (2) the GroupAssignmentStates for the
   * sub-groups to choose from, used to figure out which is the next sub-group
   * to be picked in a round-robin fashion.
   *
   * @param groupAssignmentState group assignment state of a parent group.
   *    If this is null, the root group is used as the parent.
   * @param groupIdsToChooseFrom ids of the groups to choose from, or null for
   *    all sub-groups of the parent group
   * @param assignmentType type of assignment for which round-robin is being performed
   */
  public RoundRobinGroupState(GroupAssignmentState groupAssignmentState,
      Set groupIdsToChooseFrom, AssignmentType assignmentType, 
      GroupAssignmentStatePersistence statePersistence) {
    
    Key parentGroupId;
    if (groupAssignmentState != null) {
      parentGroupId = groupAssignmentState.getGroup().getID();
    } else {
      // With no parent state, the root group from findRootGroup(null) acts as the parent.
      parentGroupId = PLDependencies.getGroupFinder().findRootGroup(null).getID(); 
    }
    _assignmentType = assignmentType;
    // The ids are copied into a list, which fixes the order later returned by getAssigneeIds.
    _subGroupIds = groupIdsToChooseFrom == null 
        ? GroupSelectorUtil.findAllSubGroupIds(parentGroupId) 
        : new ArrayList(groupIdsToChooseFrom);
    _groupAssignmentStates = prepareGroupAssignmentStates(statePersistence, parentGroupId, _subGroupIds);
    _parentGroupAssignmentState =  statePersistence.prepareGroupAssignmentState(groupAssignmentState);
  }

  /**
   * Returns an array of assignee ids applicable to this round robin policy.
   * @see RoundRobinState#getAssigneeIds()
   */
  @Override
  public Key[] getAssigneeIds() {
    // Ids come back in _subGroupIds order, not sorted.
    return (Key[])_subGroupIds.toArray(new Key[_subGroupIds.size()]);
  }

  /**
   * Returns the load factor associated to the group identified by the specified id.
   * @see RoundRobinState#getLoadFactor(Key)
   */
  @Override
  public int getLoadFactor(Key assigneeId) {
    Group group = PLDependencies.getGroupFinder().findById(assigneeId);

    // An id that finds no group gets load factor 0. A group with no load factor set counts as 100.
    if (group == null) return 0;

    Integer loadFactor = group.getLoadFactor();
    return loadFactor != null ? loadFactor.intValue() : 100;
  }

  /**
   * Returns the current assignment load of the group identified by the specified
   * id.
   * @see RoundRobinState#getCurrentLoad(Key)
   */
  @Override
  public int getCurrentLoad(Key assigneeId) {
    // Returns null for an id that is neither a chosen sub-group nor the parent; that null is
    // passed straight to the assignment type.
    GroupAssignmentState state = getGroupAssignmentState(assigneeId);
    return _assignmentType.getGroupLoad(state);
  }

  /**
   * Sets the current assignment load of the group identified by the specified id.
   * @see RoundRobinState#setCurrentLoad(Key, int)
   */
  @Override
  public void setCurrentLoad(Key assigneeId, int load) {
    GroupAssignmentState state = getGroupAssignmentState(assigneeId);
    _assignmentType.setGroupLoad(state, load);
  }

  /**
   * Returns the id of the group most recently assigned/considered for assignment.
   */
  @Override
  public Key getLastAssignee() {
    // The last assignee is stored on the parent's state, not on any sub-group's state.
    return _assignmentType.getLastAssignedGroup(_parentGroupAssignmentState);
  }

  /**
   * Sets the id of the current group being considered for assignment.
   */
  @Override
  public void setLastAssignee(Key assigneeId) {
    _assignmentType.setLastAssignedGroup(_parentGroupAssignmentState, assigneeId);
  }


  /**
   * @return the number of sub-groups for which state is being maintained.
   */
  public int getSubGroupCount() {
    return _subGroupIds.size();
  }


  /**
   * The map holds one state for each sub-group plus one for the parent. Example: 3 sub-groups give
   * a 4-slot array, with the parent placed in the last slot before sorting.
   */
  private Map prepareGroupAssignmentStates(GroupAssignmentStatePersistence statePersistence, Key parentGroupId, List subGroupIds) {
    int subGroupCount = subGroupIds.size();
    Map result = new HashMap(subGroupCount + 1);

    Key[] groupIds = new Key[subGroupCount + 1];
    subGroupIds.toArray(groupIds);
    groupIds[subGroupCount] = parentGroupId;
    // Sorting makes the states get prepared in ascending key order, whatever order the ids arrived
    // in.
    Arrays.sort(groupIds);

    for (int i = 0; i < groupIds.length; i++) {
      Key groupId = groupIds[i];
      GroupAssignmentState state = statePersistence.prepareGroupAssignmentState(
          statePersistence.getGroupAssignmentState(groupId, false));
      result.put(groupId, state);
    }

    return result;
  }

  private GroupAssignmentState getGroupAssignmentState(Key assigneeId) {
    return (GroupAssignmentState)_groupAssignmentStates.get(assigneeId);
  }

}
