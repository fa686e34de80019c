package com.elnovio.pl.domain.assignment.impl;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.pl.domain.assignment.UserRoleAssignmentBase;
import com.elnovio.pl.domain.assignment.tl.UserRole;
import com.elnovio.pl.domain.assignment.tl.UserRoleConstraint;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.locale.UserMessage;
import com.elnovio.pl.system.security.PermCheck;
import com.elnovio.util.Assert;

import gw.api.assignment.UserRoleOwner;
import gw.rules.ExecutionSession;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.Bag;
import org.apache.commons.collections.bag.HashBag;
import org.apache.commons.lang.ObjectUtils;

/**
 * Shared role ownership behavior (and its respective validations). UserRoleOwner participants
 * delegate to this class in order to implement it.
 */
public abstract class UserRoleOwnerDelegateBase {
  /**
   * Property name string for the owner's role assignment collection.
   */
  protected static final String ROLE_ASSIGNMENTS_PROP_NAME = "RoleAssignments";

  protected UserRoleOwner _owner;

  protected UserRoleOwnerDelegateBase(UserRoleOwner owner) {
    _owner = owner;
  }

  /**
   * Returns the existing assignment for this user and role unchanged, whether or not it is active.
   * A new one is created only when none exists. A null role returns null and leaves the bundle
   * untouched.
   */
  public UserRoleAssignmentBase assignUserRole(UserBase user, GroupBase group, UserRole role) {
    if (role == null) {
      return null;
    }

    final EntityBundle bundle = getUserRoleOwner().getBundle();
    UserRoleAssignmentBase userRoleAssignment = getUserRoleAssignment(user, role);
    if (userRoleAssignment == null) {
      // Clearing the role's other active holders before adding keeps checkExclusiveConstraints
      // from failing on the new assignment.
      if (isExclusive(role)) {
        // Remove all other active assignments of the exclusive role directly from the bundle.
        final UserRoleAssignmentBase[] currentAssignmentsForRole = getActiveUserRoleAssignments(role);
        for (int i = 0; i < currentAssignmentsForRole.length; i++) {
          final UserRoleAssignmentBase assignmentBase = currentAssignmentsForRole[i];
          bundle.remove(assignmentBase);
        }
      }

      userRoleAssignment = addUserRoleAssignment(bundle, user, group, role);
    }

    return userRoleAssignment;
  }

  public void unassignUserRole(UserBase user, UserRole role) {
    final EntityBundle bundle = getUserRoleOwner().getBundle();
    final UserRoleAssignmentBase userRoleAssignment = getUserRoleAssignment(user, role);
    if (userRoleAssignment != null) {
      bundle.remove(userRoleAssignment);
    }
  }

  /**
   * If the assignment is valid, this returns an array of zero elements. If the validation fails,
   * this method returns an array that contains every failure.
   */
  public UserMessage[] validateAssignments() {
    List failures = new ArrayList();
    checkDuplicateRoleAssignment(failures);
    checkExclusiveConstraints(failures);
    return (UserMessage[]) failures.toArray(new UserMessage[failures.size()]);
  }

  /**
   * @return An array of all active role assignments with the matching user role.
   */
  public UserRoleAssignmentBase[] getActiveUserRoleAssignments(UserRole userRole) {
    final List result = new ArrayList();

    final UserRoleAssignmentBase[] assignments = getUserRoleOwner().getRoleAssignments();
    for (int i = 0; i < assignments.length; i++) {
      UserRoleAssignmentBase assignment = assignments[i];
      // Boolean.TRUE.equals treats a null active flag as inactive. userRole must be non-null.
      if (userRole.equals(assignment.getRole()) && Boolean.TRUE.equals(assignment.isActive())) {
        result.add(assignment);
      }
    }

    return (UserRoleAssignmentBase[]) result.toArray(new UserRoleAssignmentBase[result.size()]);
  }

  /**
   * Matches on the user's ID and the role, ignores the active flag, and returns the first match.
   * Both arguments must be non-null.
   */
  public UserRoleAssignmentBase getUserRoleAssignment(UserBase user, UserRole userRole) {
    UserRoleAssignmentBase[] assignments = getUserRoleOwner().getRoleAssignments();
    for (int i = 0; i < assignments.length; i++) {
      UserRoleAssignmentBase assignment = assignments[i];
      if (user.getId().equals(assignment.getAssignedUserID()) && userRole.equals(assignment.getRole())) {
        return assignment;
      }
    }
    return null;
  }

  public boolean isExclusive(UserRole userRole) {
    return userRole.hasCategory(getExclusiveConstraint());
  }

  public UserRoleOwner getUserRoleOwner() {
    return _owner;
  }

  /**
   * Creates and associates a UserRoleAssignment on the owning entity (reusing an existing one
   * for exclusive roles) and then auto-assigns it.
   *
   * @param role the role to be set/assigned.
   *
   * @return true if found user to be assigned.
   */
  public boolean autoAssignRole(UserRole role) {
    // The permission context set here is cleared in the finally block, so it does not outlive this
    // call even if autoAssign throws.
    PermCheck.setAndCheckAssign(_owner);
    try {
      UserRoleAssignmentBase userRoleAssignment;
      // An exclusive role reuses the first assignment with that role, whatever its user or active
      // state. A non-exclusive role always gets a new assignment, so repeated calls add more.
      if (_owner.isExclusive(role)) {
        userRoleAssignment = _owner.getUserRoleAssignmentByRole(role);
        if (userRoleAssignment == null) {
          userRoleAssignment = UserRoleAssignmentBase.TYPE.newInstance(_owner.getBundle());
          userRoleAssignment.setRole(role);
          _owner.addToRoleAssignments(userRoleAssignment);
        }
      } else {
        userRoleAssignment = UserRoleAssignmentBase.TYPE.newInstance(_owner.getBundle());
        userRoleAssignment.setRole(role);
        _owner.addToRoleAssignments(userRoleAssignment);
      }
      return userRoleAssignment.autoAssign();
    } finally {
      PermCheck.clear();
    }
  }

  /**
   * Finds a UserRoleAssignment by role if it is exists.
   *
   * @param role the role to find the assignment by.
   *
   * @return the found UserRoleAssignment, null if not found.
   */
  public UserRoleAssignmentBase getUserRoleAssignmentByRole(UserRole role) {
    UserRoleAssignmentBase[] assignments = _owner.getRoleAssignments();
    for (int i = 0; i < assignments.length; i++) {
      UserRoleAssignmentBase assignment = assignments[i];
      // ObjectUtils.equals is null-safe, so a null role matches assignments that have no role.
      // User and active state are not considered.
      if (ObjectUtils.equals(role, assignment.getRole())) {
        return assignment;
      }
    }
    return null;
  }

  /**
   * Retrieves the role assignment stored in the current
   * gosu ExecutionSession.
   *
   * @return the currently executing role assignment or null
   */
  public UserRoleAssignmentBase getCurrentRoleAssignment() {
    // Returns null when there is no session, or when its "Assignment" attribute is missing or of
    // another type.
    final ExecutionSession session = ExecutionSession.getCurrent();
    if (session != null) {
      final Object assignable = session.getAttribute("Assignment");
      if (assignable instanceof UserRoleAssignmentBase) {
        return (UserRoleAssignmentBase) assignable;
      }
    }
    return null;
  }

  /**
   * Finds all UserRoleAssignments with the given role and returns them.
   *
   * @param role the role to find the assignment by.
   *
   * @return the array found UserRoleAssignments or an empty array
   */
  public UserRoleAssignmentBase[] getUserRoleAssignmentsByRole(UserRole role) {
    // Same matching as getUserRoleAssignmentByRole, but collects every match. Returns an empty
    // array when nothing matches.
    UserRoleAssignmentBase[] assignments = _owner.getRoleAssignments();
    List<UserRoleAssignmentBase> userRoleAssignments = new ArrayList<UserRoleAssignmentBase>();
    for (int i = 0; i < assignments.length; i++) {
      UserRoleAssignmentBase assignment = assignments[i];
      if (ObjectUtils.equals(role, assignment.getRole())) {
        userRoleAssignments.add(assignment);
      }
    }
    return userRoleAssignments.toArray(new UserRoleAssignmentBase[userRoleAssignments.size()]);
  }

  protected abstract UserRoleConstraint getExclusiveConstraint();

  protected abstract String getUserRoleOwnerNameForError();

  UserRoleAssignmentBase addUserRoleAssignment(EntityBundle bundle, UserBase user, GroupBase group,
      UserRole role) {
    final UserRoleAssignmentBase userRoleAssignment = UserRoleAssignmentBase.TYPE.newInstance(bundle);

    userRoleAssignment.setRole(role);

    _owner.addToRoleAssignments(userRoleAssignment);

    userRoleAssignment.assign(group, user);

    return userRoleAssignment;
  }

  /**
   * Counts each user and role pair, including inactive assignments. Assignments without a user or
   * role are skipped. Each duplicated pair yields one message, not one per extra copy. For
   * example, three assignments of the same user and role give a count of 3 and a single failure.
   */
  private void checkDuplicateRoleAssignment(List failures) {
    final Bag userRoleBag = new HashBag();
    final UserRoleAssignmentBase[] assignments = getUserRoleOwner().getRoleAssignments();
    for (int i = 0; i < assignments.length; i++) {
      UserRoleAssignmentBase assignment = assignments[i];
      UserBase user = assignment.getAssignedUser();
      UserRole role = assignment.getRole();
      if ((user != null) && (role != null)) {
        userRoleBag.add(new UserRolePair(user, role));
      }
    }

    final Iterator iter = userRoleBag.uniqueSet().iterator();
    while (iter.hasNext()) {
      final UserRolePair userRolePair = (UserRolePair) iter.next();
      if (userRoleBag.getCount(userRolePair) > 1) {
        Object[] args = {
            userRolePair.getUser(),
            userRolePair.getUserRole().getDisplayName(),
            getUserRoleOwnerNameForError(),
        };

        failures.add(new UserMessage(PLDisplayKeys.Java_UserRoles_ValidationError_DuplicateRoles, args));
      }
    }
  }

  /**
   * Only active assignments count here. Each exclusive role held more than once adds one message.
   */
  private void checkExclusiveConstraints(List failures) {
    final List exclusiveRoles = getExclusiveRoles();

    for (Iterator iter = exclusiveRoles.iterator(); iter.hasNext();) {
      UserRole role = (UserRole) iter.next();
      if (getActiveUserRoleAssignments(role).length > 1) {
        Object[] args = {
            getUserRoleOwnerNameForError(),
            role.getDisplayName(),
        };

        failures.add(new UserMessage(PLDisplayKeys.Java_UserRoles_ValidationError_Exclusive, args));
      }
    }
  }

  /**
   * Scans every UserRole type key on each validation.
   */
  private List getExclusiveRoles() {
    final List result = new ArrayList();

    final List userRoles = UserRole.getAllTypeKeys();
    for (int i = 0; i < userRoles.size(); i++) {
      final UserRole userRole = (UserRole) userRoles.get(i);
      if (isExclusive(userRole)) {
        result.add(userRole);
      }
    }

    return result;
  }

  /**
   * Finds a UserRoleAssignment by role if it is exists.  If it does not exist, creates one
   * and returns it.
   *
   * @param role the role to find the assignment by.
   * @param bundle the bundle to use for initializations.
   *
   * @return the found UserRoleAssignment or a new one.
   */
  public UserRoleAssignmentBase getOrCreateUserRoleAssignmentByRole(UserRole role, EntityBundle bundle) {
    // Only the role is set on a newly created assignment. This method does not call
    // addToRoleAssignments.
    UserRoleAssignmentBase assignment = getUserRoleAssignmentByRole(role);
    if (assignment == null) {
      assignment = createUseRoleAssignment(bundle);
      assignment.setRole(role);
    }
    return assignment;
  }

  protected abstract UserRoleAssignmentBase createUseRoleAssignment(EntityBundle bundle);

  /**
   * An object that represents a role that has been assigned to a particular user.
   */
  private static class UserRolePair {
    private UserBase _user;
    private UserRole _userRole;

    public UserRolePair(UserBase user, UserRole userRole) {
      // Both fields must be non-null, because equals and hashCode dereference them without checks.
      Assert.check(user != null ? null : "user cannot be null");
      Assert.check(userRole != null ? null : "userRole cannot be null");

      _user = user;
      _userRole = userRole;
    }

    public UserBase getUser() {
      return _user;
    }

    public UserRole getUserRole() {
      return _userRole;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (!(o instanceof UserRolePair)) {
        return false;
      }

      final UserRolePair userRolePair = (UserRolePair) o;

      if (!_user.equals(userRolePair._user)) {
        return false;
      }
      if (!_userRole.equals(userRolePair._userRole)) {
        return false;
      }

      return true;
    }

    @Override
    public int hashCode() {
      int result;
      result = _user.hashCode();
      // Combines the same two fields that equals compares, so equal pairs hash alike. For example,
      // a user hash of 1 and a role hash of 2 give 29 * 1 + 2 = 31.
      result = 29 * result + _userRole.hashCode();
      return result;
    }
  }
}
