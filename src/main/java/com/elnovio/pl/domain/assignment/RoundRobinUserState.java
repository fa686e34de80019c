/*
 * Round robin state over the users of a group, backed by GroupAssignmentState entities. The
 * constructor maps each user id to a GroupUserAssignmentState, taken from every subgroup state or,
 * when there are none, from the group's own state. Loads go through the AssignmentType on those
 * per-user states, while the last assignee is kept on the group's own state. Load factors come
 * from a separate map.
 */
package com.elnovio.pl.domain.assignment;

import entity.GroupAssignmentState;
import entity.GroupUserAssignmentState;

import gw.pl.persistence.core.Key;

import gw.api.assignment.AssignmentType;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class RoundRobinUserState implements RoundRobinState {

  private HashMap _userStateMap = new HashMap();
  private GroupAssignmentState _state;
  private GroupAssignmentState[] _subGroupStates;
  private Map _userLoadFactors;
  private AssignmentType _type;

  RoundRobinUserState(GroupAssignmentState state, Set subGroupStates, Map userLoadFactors, AssignmentType type) {
    _state = state;
    // The array follows the set's iteration order.
    _subGroupStates = (GroupAssignmentState[]) subGroupStates.toArray(new GroupAssignmentState[subGroupStates.size()]);
    _userLoadFactors = userLoadFactors;
    _type = type;
    // Without subgroup states, build the state set with just the state
    // for the current group.
    if (subGroupStates.size() == 0) {
      addUserLoadFactorStateForGroup(state);
    } else {
      for (int i=0; i<_subGroupStates.length; i++) {
        addUserLoadFactorStateForGroup(_subGroupStates[i]);
      }
    }
  }

  public int getCurrentLoad(Key userId) {
    GroupUserAssignmentState userState = (GroupUserAssignmentState) _userStateMap.get(userId);
    return _type.getUserLoad(userState);
  }

  public Key getLastAssignee() {
    return _type.getLastAssignedUser(_state);
  }

  public void setCurrentLoad(Key userId, int load) {
    GroupUserAssignmentState userState = (GroupUserAssignmentState) _userStateMap.get(userId);
    _type.setUserLoad(userState, load);
  }

  public void setLastAssignee(Key userId) {
    _type.setLastAssignedUser(_state, userId);
  }

  public GroupAssignmentState getState() {
    return _state;
  }

  public Key[] getAssigneeIds() {
    // The order is that of the HashMap's keys, which is unspecified.
    return (Key[]) _userStateMap.keySet().toArray(new Key[_userStateMap.size()]);
  }

  public int getLoadFactor(Key userId) {
    Integer result = (Integer) _userLoadFactors.get(userId);
    // A user missing from the load factor map counts as 100.
    return result != null ? result.intValue() : 100;
  }

  private void addUserLoadFactorStateForGroup(GroupAssignmentState state) {
    GroupUserAssignmentState[] userState = state.getUsers();
    for (int j=0; j<userState.length; j++) {
      // A user who appears in several subgroups keeps one entry: the state from the later group
      // replaces the earlier one.
      _userStateMap.put(userState[j].getUserID(), userState[j]);
    }
  }
}
