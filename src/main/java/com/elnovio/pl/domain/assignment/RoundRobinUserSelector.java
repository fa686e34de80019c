/*
 * Picks a user within a group by round robin. The public overloads validate their input, resolve
 * the AssignmentType and the Group, and wrap the group with its subgroup flag in a
 * RoundRobinByGroupStateKey. They then hand off to the base class transaction helper. That helper
 * calls getAssignmentStateForKey to fetch the stored GroupAssignmentState, and then, inside the
 * transaction, calls loadAndLockRoundRobinState to prepare and sync it into a RoundRobinState from
 * which the user is chosen. A null group returns null in every overload.
 */
package com.elnovio.pl.domain.assignment;

import gw.pl.persistence.core.Key;
import entity.KeyableBean;
import com.elnovio.logging.LoggerCategory;
import entity.Group;
import entity.GroupAssignmentState;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.assignment.AssignmentType;

import java.util.Set;

public class RoundRobinUserSelector extends RoundRobinUserSelectorBase {

  private GroupAssignmentStatePersistence _groupAssignmentStatePersistence;

  public RoundRobinUserSelector(AssignmentResolver resolver, UserSelectorPermissionChecker permissionChecker,
                                GroupAssignmentStatePersistence groupAssignmentStatePersistence) {
    super(resolver, permissionChecker);
    _groupAssignmentStatePersistence = groupAssignmentStatePersistence;
  }

  public Key findUserAssignment(Key groupId, KeyableBean assignableOwner, boolean includeSubGroups) {
    if (groupId == null) {
      PLLoggerCategory.ASSIGNMENT.debug("RoundRobinUserSelector: groupId is null, returning null");
      return null;
    }
    if (assignableOwner == null) {
      PLLoggerCategory.ASSIGNMENT.debug("RoundRobinUserSelector: assignableOwner is null, returning null");
      return null;
    }
    // For a user role assignment delegate, the type comes from the role's owner entity.
    AssignmentType type = getOwningAssignmentType(assignableOwner);
    if (type == null) {
      LoggerCategory.CONFIG.error("Error encountered using RoundRobinUserSelector with entity: " + assignableOwner.getIntrinsicType().getRelativeName());
      LoggerCategory.CONFIG.error("You may not have created a valid AssignmentType subclass for, or a getAssignmentType property on, this class. Check to make sure that you have followed all of the required steps for making this entity class Assignable. ");
      return null;
    }
    
    // The Group overload below returns null if no group comes back from this load.
    Group group = (Group) PLDependencies.getCommonDependencies().getEntitySource().loadBean(groupId);
    return findUserAssignment(group, type, assignableOwner, includeSubGroups);
  }
  
  public Key findUserAssignment(Group group, AssignmentType type, KeyableBean assignableOwner, boolean includeSubGroups) {
    if (group == null) {
      return null;
    }

    // Passes null for usersToChooseFrom, meaning no subset is given, as the other overload also
    // allows.
    RoundRobinByGroupStateKey stateKey = new RoundRobinByGroupStateKey(group, includeSubGroups);
    return maybeFindUserAssignmentInTransaction(stateKey, null, type, assignableOwner);          
  }

  public Key findUserAssignment(Group group, Set<Key> usersToChooseFrom, KeyableBean assignableOwner, boolean includeSubGroups) {
    if (group == null) {
      return null;
    }

    // A null set is allowed, but an empty set is rejected outright, so nothing reaches the
    // transaction with no candidates.
    if (usersToChooseFrom != null && usersToChooseFrom.isEmpty()) {
      throw new IllegalArgumentException("usersToChooseFrom Set must be either null or non-empty");
    }
    AssignmentType type = getOwningAssignmentType(assignableOwner);
    // It is possible for the owning Assignmentable type to be null if, for example, the
    // user has not properly implemented the type class (e.g. if getAssignmentType not properly
    // implemented)
    if (type == null) {
      return null;
    }
    RoundRobinByGroupStateKey stateKey = new RoundRobinByGroupStateKey(group, includeSubGroups);
    return maybeFindUserAssignmentInTransaction(stateKey, usersToChooseFrom, type, assignableOwner);
  }

  /**
   * This implementation takes a state as a GroupAssignmentStateBase. It returns a new RoundRobinState
   * that will need to be iterated in order to decide which is available.
   */
  protected RoundRobinState loadAndLockRoundRobinState(Object state, Set usersToChooseFrom,
                                                       AssignmentType type, KeyableBean assignableOwner) {
    // The object checked here is the one getAssignmentStateForKey returned for the same call.
    if (! (state instanceof GroupAssignmentState)) {
      throw new IllegalArgumentException("state should be of type GroupAssignmentStateBase");
    }
    GroupAssignmentState groupAssignmentState = (GroupAssignmentState) state;
    Group group = groupAssignmentState.getGroup();
    // The subgroup flag is read back from the stored state, not from the caller.
    boolean includeSubGroups = groupAssignmentState.isIncludeSubGroups();
    return _groupAssignmentStatePersistence.prepareAndSynchAssignmentState(groupAssignmentState, group,
                                                        type, includeSubGroups);
  }

  /**
   * The base helper calls this before opening or joining the transaction, so the lookup happens
   * outside it.
   */
  protected Object getAssignmentStateForKey(Object stateKey) {
    if (! (stateKey instanceof RoundRobinByGroupStateKey) ) {
      throw new IllegalArgumentException("stateKey should be of type RoundRobinByGroupStateKey.");
    }
    Group group = ((RoundRobinByGroupStateKey) stateKey).getGroup();
    boolean includeSubGroups = ((RoundRobinByGroupStateKey) stateKey).isIncludeSubGroups();
    // The lookup is keyed by both group id and flag, so a group has separate round robin state
    // with and without its subgroups.
    return _groupAssignmentStatePersistence.getGroupAssignmentState(group.getId(), includeSubGroups);
  }

  /**
   * Carries the group and the subgroup flag from findUserAssignment to getAssignmentStateForKey as
   * one opaque key object.
   */
  protected class RoundRobinByGroupStateKey {
    private Group group;
    private boolean includeSubGroups;

    public RoundRobinByGroupStateKey(Group group, boolean includeSubGroups) {
      this.group = group;
      this.includeSubGroups = includeSubGroups;
    }

    public Group getGroup() {
      return group;
    }

    public boolean isIncludeSubGroups() {
      return includeSubGroups;
    }
  }
}
