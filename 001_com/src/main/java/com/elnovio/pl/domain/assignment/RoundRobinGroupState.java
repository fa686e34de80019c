/*
 * Adapts group-level assignment state to the RoundRobinState contract so that round robin can
 * choose among subgroups instead of users. The assignee ids are subgroup keys. Each subgroup's
 * load is read and written through the AssignmentType on that subgroup's prepared
 * GroupAssignmentStateBase. The last assigned group is stored on the parent group's state. The
 * constructor resolves the parent group, fixes the candidate list, and then prepares states for
 * every candidate plus the parent in sorted key order, so the later calls find them all in the
 * map.
 */
package com.elnovio.pl.domain.assignment;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.assignment.AssignmentType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class RoundRobinGroupState implements RoundRobinState {
  private AssignmentType _assignmentType;
  private List _subGroupIds;
  private GroupAssignmentStateBase _parentGroupAssignmentState;
  private Map _groupAssignmentStates;

  public RoundRobinGroupState(GroupAssignmentStateBase groupAssignmentState,
                             Set groupIdsToChooseFrom, AssignmentType assignmentType,
                             GroupAssignmentStatePersistence statePersistence) {
    Key parentGroupId;
    if (groupAssignmentState != null) {
      parentGroupId = groupAssignmentState.getGroup().getId();
    } else {
      // With no state passed in, the parent is the root group returned by the group finder.
      parentGroupId = PLDependencies.getGroupFinder().findRootGroup(null).getId();
    }
    _assignmentType = assignmentType;
    // A null set means every subgroup of the parent is a candidate; otherwise the set is copied
    // into a list, so later changes to the caller's set do not alter the candidates.
    _subGroupIds = groupIdsToChooseFrom == null ? GroupSelectorUtil.findAllSubGroupIds(parentGroupId)
                                                : new ArrayList(groupIdsToChooseFrom);
    _groupAssignmentStates = prepareGroupAssignmentStates(statePersistence, parentGroupId, _subGroupIds);
    // The parent's state is prepared separately because it is the one that records the last
    // assignee.
    _parentGroupAssignmentState = statePersistence.prepareGroupAssignmentState(groupAssignmentState);
  }

  public Key[] getAssigneeIds() {
    return (Key[]) _subGroupIds.toArray(new Key[_subGroupIds.size()]);    
  }

  public int getLoadFactor(Key assigneeId) {
    GroupBase group = PLDependencies.getGroupFinder().findById(assigneeId);
    if (group == null) {
      // An id that does not resolve to a group gets a load factor of 0.
      return 0;
    }
    // A group with no load factor set counts as 100.
    return group.getLoadFactor() != null ? group.getLoadFactor().intValue() : 100;
  }

  public int getCurrentLoad(Key assigneeId) {
    GroupAssignmentStateBase state = getGroupAssignmentState(assigneeId);
    // Only candidate ids and the parent id have an entry in the state map.
    return _assignmentType.getGroupLoad(state);
  }

  public void setCurrentLoad(Key assigneeId, int load) {
    GroupAssignmentStateBase state = getGroupAssignmentState(assigneeId);
    _assignmentType.setGroupLoad(state, load);
  }

  public Key getLastAssignee() {
    return _assignmentType.getLastAssignedGroup(_parentGroupAssignmentState);
  }

  public void setLastAssignee(Key assigneeId) {
    _assignmentType.setLastAssignedGroup(_parentGroupAssignmentState, assigneeId);
  }

  public int getSubGroupCount() {
    return _subGroupIds.size();
  }

  private Map prepareGroupAssignmentStates(GroupAssignmentStatePersistence statePersistence,
                                           Key parentGroupId, List subGroupIds) {
    // Sort the group ids so the states are always prepared in the same order
    int subGroupCount = subGroupIds.size();
    // The capacity allows for every subgroup plus the parent.
    Map result = new HashMap(subGroupCount + 1);
    Key[] groupIds = new Key[subGroupCount + 1];
    // The array is one slot longer than the list, so toArray writes null just past the last
    // subgroup; the next line overwrites that slot with the parent id.
    subGroupIds.toArray(groupIds);
    groupIds[subGroupCount] = parentGroupId;
    // For example, candidates [k3, k1] with parent k2 become [k1, k2, k3]. Key must be Comparable
    // for this sort to work.
    Arrays.sort(groupIds);

    for (int i = 0; i < groupIds.length; i++) {
      Key groupId = groupIds[i];
      // Each group's stored state is fetched with the subgroup flag false, then prepared before it
      // is cached.
      GroupAssignmentStateBase state = statePersistence.prepareGroupAssignmentState(statePersistence.getGroupAssignmentState(groupId,false));
      result.put(groupId, state);
    }
    return result;
  }

  private GroupAssignmentStateBase getGroupAssignmentState(Key assigneeId) {
    return (GroupAssignmentStateBase) _groupAssignmentStates.get(assigneeId);
  }

}
