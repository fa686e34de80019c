package com.elnovio.pl.domain.assignment;

import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;
import entity.KeyableBean;
import entity.Group;
import entity.GroupAssignmentState;
import typekey.GroupType;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.DBDuplicateKeyException;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;
import com.elnovio.util.ExceptionUtil;
import com.elnovio.util.GWRunnable;

import gw.api.assignment.AssignmentType;
import gw.api.profiler.Profiler;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * Selects groups in round-robin rotation, based on persisted group assignment state.
 */
public class RoundRobinGroupSelector extends RoundRobinGroupSelectorBase {

  private GroupAssignmentStatePersistence _groupAssignmentStatePersistence;

  public RoundRobinGroupSelector(AssignmentResolver resolver, GroupAssignmentStatePersistence groupAssignmentStatePersistence) {
    super(resolver);
    _groupAssignmentStatePersistence = groupAssignmentStatePersistence;
  }

  /**
   * Finds a group assignment within the given group (the root group if null).
   */
  public Key findGroupAssignment(Key groupId, GroupType requiredGroupType, KeyableBean assignableOwner) {
    // A null groupId becomes the root group's id. This lookup runs even when the owner is null and
    // the method returns null.
    if (groupId == null)
      groupId = PLDependencies.getGroupFinder().findRootGroup(null).getID();

    if (assignableOwner == null)
      return null;

    AssignmentType type = getOwningAssignmentType(assignableOwner);

    if (type == null) {
      PLLoggerCategory.ASSIGNMENT.warn("Using RoundRobingGroupSelector with unknown AssignmentType: " + assignableOwner.getIntrinsicType().getRelativeName());
      return null;
    }

    Group group = (Group)PLDependencies.getCommonDependencies().getEntitySource().loadBean(groupId);
    return findGroupAssignment(group, requiredGroupType, type, assignableOwner);
  }

  /**
   * Finds a group assignment for an assignableOwner within the given group, not including sub groups.
   *
   * @param group                  the assignment group to use (the root group if null).
   * @param requiredSubgroupType   the required group type.
   * @param assignableOwner        the assignable owner.
   */
  public Key findGroupAssignment(Group group, GroupType requiredSubgroupType, AssignmentType type, KeyableBean assignableOwner) {
    // This overload always uses includeSubGroups false and passes no candidate set. Unlike the
    // five-argument overload, it does not create missing assignment state first.
    if (group == null)
      group = PLDependencies.getGroupFinder().findRootGroup(null);

    RoundRobinByGroupStateKey stateKey = new RoundRobinByGroupStateKey(group, requiredSubgroupType, false);
    return maybeFindGroupAssignmentInTransaction(stateKey, null, type, assignableOwner);
  }

  /**
   * Finds a group assignment for the specific group within a group tree.
   *
   * @param group                 the group to assign within.
   * @param groupType             the group type to search for (null == any).
   * @param groupsToChooseFrom    the groups to choose the assignment from (null, or non-empty).
   * @param assignableOwner       the assignable owner.
   */
  public Key findGroupAssignment(Group group, GroupType groupType, Set<Key> groupsToChooseFrom, KeyableBean assignableOwner, boolean includeSubGroups) {
    // groupsToChooseFrom may be null, meaning all subgroups of group, but it must not be empty.
    if (group == null) {
      PLLoggerCategory.ASSIGNMENT.debug("RoundRobinGroupSelector: group is null, returning null");
      return null;
    }

    if (groupsToChooseFrom != null && groupsToChooseFrom.isEmpty()) {
      throw new IllegalArgumentException("groupsToChooseFrom Set must be either null or non-empty");
    }

    AssignmentType assignmentType = getOwningAssignmentType(assignableOwner);
    if (assignmentType == null) {
      PLLoggerCategory.ASSIGNMENT.debug("RoundRobinGroupSelector: Could not find AssignmentType implementation for assignableOwner, returning null: " + assignableOwner);
      return null;
    }

    RoundRobinByGroupStateKey stateKey = new RoundRobinByGroupStateKey(group, groupType, includeSubGroups);
    // Before we get a group assignment, make sure group assignment state exists for the candidate groups.
    maybeCreateGroupAssignmentState(group.getID(), groupsToChooseFrom, groupType, includeSubGroups);

    return maybeFindGroupAssignmentInTransaction(stateKey, groupsToChooseFrom, assignmentType, assignableOwner);
  }

  /**
   * Checks whether the state assignment for any missing groups specified in the groupIdsToChooseFrom list exists.  If the
   * persistent state has not been created for the group and the groupType and includeSubGroups value specified, then it will be
   * created.
   * <p/>
   * Each group to choose from, and the parent group, will get its assignment state created.
   * <p/>
   *
   * @param parentGroupId       the parent group which represents the source of the assignable groups.
   * @param groupIdsToChooseFrom the list of the groups to choose from (if null, this is a shortcut indicating to use all the subGroups of @parentGroupId).
   * @param groupType            the group type to search for.
   */
  private void maybeCreateGroupAssignmentState(Key parentGroupId, Set<Key> groupIdsToChooseFrom, final GroupType groupType, final boolean includeSubGroups) {
    // A null candidate set falls back to every subgroup id of the parent. A given set is copied so
    // that adding the parent does not change the caller's set.
    List<Key> groupIds =

        groupIdsToChooseFrom == null ? GroupSelectorUtil.findAllSubGroupIds(parentGroupId)
            : new ArrayList<Key>(groupIdsToChooseFrom);

    // Add the parent group itself to the list to create state for.
    groupIds.add(parentGroupId);

    final Key[] groupKeyIds = new Key[groupIds.size()];
    groupIds.toArray(groupKeyIds);
    // Sort the group ids so they are processed in a consistent order.
    Arrays.sort(groupKeyIds);

    // One query fetches all existing states. Only ids missing from the result are inserted below.
    List<Key> existingStates = _groupAssignmentStatePersistence.getGroupsMatchingState(groupIds, groupType, includeSubGroups);

    for (int i = 0; i < groupKeyIds.length; i++) {
      // For each group check whether an assignment state exists for this group type,
      // and create it if it doesn't.
      final Key groupId = groupKeyIds[i];
      // Each missing state is created in its own transaction. A duplicate key on one group then
      // does not undo states created for the others.
      if (!existingStates.contains(groupId)) {   // assignable group assignment state is missing, create it!
        try {
          SystemServiceTransaction assignmentBlock = new SystemServiceTransaction(
              new GWRunnable() {
                public void run() throws Exception {
                  Bundle bundle = ServerDependencies.getTransactionManager().getSession().getBundle();
                  GroupAssignmentState stateBase = new GroupAssignmentState(bundle);
                  stateBase.setFieldValue(GroupAssignmentState.GROUP_PROP.get(), groupId);
                  stateBase.setFieldValue(GroupAssignmentState.GROUPTYPE_PROP.get(), groupType);
                  stateBase.setIncludeSubGroups(includeSubGroups);
                }
              }
          );

          // If a session is open, the insert joins a thread transaction. Otherwise it runs
          // directly, with the profiler frame always popped in finally.
          if (ServerDependencies.getTransactionManager().isSessionOpen()) {
            ServerDependencies.getTransactionManager().executeInJoinedThread(assignmentBlock, ProfilerTag.ROUND_ROBIN_GROUP_SELECTOR);
          } else {
            ProfilerFrame frame = Profiler.push(ProfilerTag.ROUND_ROBIN_GROUP_SELECTOR);
            try {
              ServerDependencies.getTransactionManager().execute(assignmentBlock);
            } finally {
              com.elnovio.commons.profiler.Profiler.pop(frame);
            }
          }

        } catch (Exception e) {
          Throwable cause = ExceptionUtil.findExceptionCause(e);
          // Another caller inserted the same state between the query and this insert; that is
          // treated as success.
          if (cause instanceof DBDuplicateKeyException) { // state already created elsewhere.
            PLLoggerCategory.ASSIGNMENT.debug("GroupAssignmentState(groupId=" + groupId + ", groupType=" + groupType +
                ", includeSubGroups=" + includeSubGroups + ") already created by another user");
          } else {
            ExceptionUtil.throwUnchecked(e);  // Something unexpected happened, outta here...
          }
        }
      }
    }
  }


  /**
   * Unlike the fingerprint selectors, no lock, eviction or reload happens here. The state and the
   * persistence object are handed straight to RoundRobinGroupState.
   */
  protected RoundRobinState loadAndLockRoundRobinState(Object state, Set groupsToChooseFrom, AssignmentType type, KeyableBean assignableOwner) {
    if(!(state instanceof GroupAssignmentState)) {
      throw new IllegalArgumentException("state should be of type GroupAssignmentState");
    }
    return new RoundRobinGroupState((GroupAssignmentState)state, groupsToChooseFrom, type, _groupAssignmentStatePersistence);
  }

  /**
   * State is looked up by the key's group id, subgroup type and includeSubGroups flag.
   */
  protected Object getAssignmentStateForKey(Object stateKey) {
    if(!(stateKey instanceof RoundRobinByGroupStateKey)){
      throw new IllegalArgumentException("stateKey should be of type RoundRobinByGroupStateKey.");
    }
    Group group = ((RoundRobinByGroupStateKey) stateKey).getGroup();
    GroupType groupType = ((RoundRobinByGroupStateKey)stateKey).getSubGroupType();
    return _groupAssignmentStatePersistence.getGroupAssignmentState(group.getID(), groupType, ((RoundRobinByGroupStateKey)stateKey).isIncludeSubGroups());
  }

  /**
   * There is no equals or hashCode, so two keys with the same fields are different objects by
   * identity.
   */
  protected class RoundRobinByGroupStateKey{

    private Group group;
    private GroupType subGroupType;
    private boolean includeSubGroups;

    public RoundRobinByGroupStateKey(Group group, GroupType subGroupType, boolean includeSubGroups){
      this.group = group;
      this.subGroupType = subGroupType;
      this.includeSubGroups = includeSubGroups;
    }

    public Group getGroup() {
      return group;
    }

    public GroupType getSubGroupType() {
      return subGroupType;
    }

    public boolean isIncludeSubGroups() {
      return includeSubGroups;
    }
  }
}
