/*
 * Supplies the behavior behind a Group entity: membership and supervisor queries, walks up and
 * down the group hierarchy, bundle callbacks that check and prepare a group before insert, update
 * and removal, and validation. Methods work on the owner Group through getOwner(), and many of
 * them call back into the owner's public methods, which route back here. beforeInsert creates two
 * GroupAssignmentState rows, one with IncludeSubGroups true and one with it false, and
 * beforeRemove deletes the same pair by looking up each flag value. Validation calls go to a
 * ValidatableImpl built for the same owner.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio._generated.security.GroupPermKeys;
import com.elnovio.pl.domain.assignment.AssignableQueueCounts;
import com.elnovio.pl.domain.validation.impl.ValidatableImpl;
import com.elnovio.pl.domain.validation.impl.ValidatableInternalMethods;
import com.elnovio.pl.system.bundle.InsertCallback;
import com.elnovio.pl.system.bundle.RemoveCallback;
import com.elnovio.pl.system.bundle.UpdateCallback;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy;
import com.elnovio.pl.system.exception.ChildGroupException;
import com.elnovio.pl.system.exception.CircularGroupException;
import com.elnovio.pl.system.exception.GroupInUseException;
import com.elnovio.pl.system.exception.IllegalAssignmentException;
import com.elnovio.pl.system.exception.InsufficientPermissionException;
import com.elnovio.pl.system.exception.NoAssignmentFoundException;
import com.elnovio.pl.system.exception.RootGroupException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.security.PermCheck;
import com.elnovio.pl.system.typelist.ValidationLevelUtil;

import entity.Activity;
import entity.Assignable;
import entity.AssignableQueue;
import entity.Group;
import entity.GroupAssignmentState;
import entity.GroupUser;
import entity.KeyableBean;
import entity.Organization;
import entity.User;

import gw.api.database.BeanCacheControl;
import gw.api.database.IQueryBeanResult;
import gw.api.database.Queries;
import gw.api.database.Query;
import gw.api.database.Relop;
import gw.api.database.Restriction;
import gw.api.database.Table;
import gw.api.locale.DisplayKey;
import gw.api.system.ExternalUserAccessMode;
import gw.api.validation.ValidationResult;
import org.apache.commons.collections.IteratorUtils;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import typekey.ValidationLevel;

/**
 * GroupImpl
 */
public class GroupImpl extends AbstractEditableRetireableBeanProxy implements RemoveCallback, InsertCallback, UpdateCallback, GroupInternalMethods, ValidatableInternalMethods {
  /**
   * Holds the validation state for the owner; each validation method of this class passes straight
   * through to it.
   */
  private final ValidatableImpl _validatableDelegate;

  public GroupImpl(Group owner) {
    super(owner);
    _validatableDelegate = new ValidatableImpl(owner);
  }

  @Override
  protected Group getOwner() {
    return (Group) super.getOwner();
  }

  public Activity[] getOpenActivities() {
    IQueryBeanResult query = getActivityQuery();
    // The cache control must be set before iterating, because iterating the query runs it.
    query.setCacheControl(BeanCacheControl.LOAD_USING_AND_UPDATE_GLOBAL_CACHE);
    return (Activity[]) IteratorUtils.toArray(query.iterator(), Activity.class);
  }

  public int getOpenActivityCount() {
    return getActivityQuery().getCount();
  }

  public boolean isSupervisor(Key userId) {
    Key supervisorID = InternalMethods.asGroupInternal(getOwner()).getSupervisorID();
    // A group with no supervisor returns false for every user id.
    return supervisorID != null && supervisorID.equals(userId);
  }

  public boolean isSupervisorInChain(Key userId) {
    // Recurses up the parent chain and stops at the root. Example: for C under B under root A, the
    // check tries C, then B, then A, and ends there.
    return getOwner().isSupervisor(userId)
      || (!isThisRootGroup() && getOwner().getParent().isSupervisorInChain(userId));
  }

  public boolean containsUser(User user) {
    return getOwner().getGroupUser(user) != null;
  }

  public boolean isMember(Key userID) {
      boolean retVal = false;
      GroupUser[] groupUsers = getOwner().getUsers();
      // Stops at the first GroupUser row for the user whose member flag is set; rows for the user
      // without that flag are skipped.
      for (GroupUser gu : groupUsers) {
          if (userID.equals(InternalMethods.asGroupUserInternal(gu).getUserID())) {
              if (gu.isMember()) {
                  retVal = true;
                  break;
              }
          }
      }
      return retVal;
  }

  public boolean removeUser(User user) {
    // manually remove the GroupUser from the group.
    boolean retval = false;
    GroupUser[] groupUsers = getOwner().getUsers();
    // Only the first GroupUser row that matches the user is removed.
    for (GroupUser groupUser : groupUsers) {
      if (user.getID().equals(InternalMethods.asGroupUserInternal(groupUser).getUserID())) {
        getOwner().removeFromUsers(groupUser);
        retval = true;
        break;
      }
    }

    // Assignment states are cleaned up only when a row was removed and the user is already
    // persisted.
    if (retval && !user.isNew()) {
      // remove the user's assignment states in this group.
      GroupUserAssignmentStateUtil.removeGroupUserAssignments(getBundle(), getOwner(), user);
    }

    return retval;
  }

  public GroupUser[] getUsersNoSystemUsers() {
    List<GroupUser> filteredUsers = new ArrayList<GroupUser>();
    GroupUser[] users = getOwner().getUsers();
    for (GroupUser user : users) {
      if (!user.getUser().isSystemUser()) {
        filteredUsers.add(user);
      }
    }
    return filteredUsers.toArray(new GroupUser[filteredUsers.size()]);
  }

  public GroupUser getGroupUser(User user) {
    GroupUser[] gus = getOwner().getUsers();
    for (GroupUser gu : gus) {
      if (user.getID().equals(InternalMethods.asGroupUserInternal(gu).getUserID())) {
        return gu;
      }
    }
    return null;
  }

  public GroupUser[] getMembers() {
    List<GroupUser> filteredUsers = new ArrayList<GroupUser>();
    GroupUser[] users = getOwner().getUsers();
    for (GroupUser user : users) {
      // Boolean.TRUE.equals counts a null member flag as not a member.
      if (Boolean.TRUE.equals(user.isMember())) {
        filteredUsers.add(user);
      }
    }
    return filteredUsers.toArray(new GroupUser[filteredUsers.size()]);
  }

  public GroupUser[] getMembersNoSystemUsers() {
    List<GroupUser> filteredUsers = new ArrayList<GroupUser>();
    Bundle bundle = getOwner().getBundle();
    // Reads GroupUser rows through a database query rather than the owner's in-memory users. The
    // query keeps only rows with the member flag true whose user has a null system user type and
    // whose group id is this group's id.
    Query<GroupUser> query = Queries.createQuery(GroupUser.TYPE.get());
    Restriction<GroupUser> memberRestriction = query.compare(GroupUser.MEMBER_PROP.get(), Relop.Equals, true);
    Table<GroupUser> userTable = memberRestriction.join(GroupUser.USER_PROP.get());
    userTable.compare(User.SYSTEMUSERTYPE_PROP.get(), Relop.Equals, null);
    Table<GroupUser> groupTable = memberRestriction.join(GroupUser.GROUP_PROP.get());
    groupTable.compare(Group.ID_PROP.get(), Relop.Equals, getID());
    IQueryBeanResult<GroupUser> selectedUsers = query.select();
    for (GroupUser user : selectedUsers) {
      // Each selected row is added to the owner's bundle before it is returned.
      filteredUsers.add(bundle.add(user));
    }
    return filteredUsers.toArray(new GroupUser[filteredUsers.size()]);
  }

  public GroupUser[] getMembersNoSystemUsersSortedByName() {
    List<GroupUser> filteredUsers = new ArrayList<GroupUser>();
    GroupUser[] users = getOwner().getUsers();
    for (GroupUser user : users) {
      if (Boolean.TRUE.equals(user.isMember()) && !user.getUser().isSystemUser()) {
        filteredUsers.add(user);
      }
    }
    GroupUser[] result = filteredUsers.toArray(new GroupUser[filteredUsers.size()]);
    // Sorts by GroupUser's natural ordering.
    Arrays.sort(result);
    return result;
  }

  public List getMembersNoSystemUsersAsList() {
    List<User> filteredUsers = new ArrayList<User>();
    GroupUser[] users = getOwner().getUsers();
    for (GroupUser user : users) {
      if (Boolean.TRUE.equals(user.isMember()) && !user.getUser().isSystemUser()) {
        // Collects the User beans rather than the GroupUser rows.
        filteredUsers.add(user.getUser());
      }
    }
    return filteredUsers;
  }

  public Group[] getChildGroupsSortedByName() {
    Group[] result = getOwner().getChildGroups();
    // Sorts the array from getChildGroups in place by Group's natural ordering.
    Arrays.sort(result);
    return result;
  }

  public Group[] getChildGroups() {
    // A temporary id marks a group that has not been saved, so it has no stored children; an empty
    // array is returned without querying.
    if (getOwner().getID().isTemporary()) {
      return (Group[]) Group.TYPE.get().makeArrayInstance(0);
    }

    //get all subgroups
    IQueryBeanResult queryProcessor = PLDependencies.getGroupFinder().findByParentId(getOwner().getID());


    Iterator j = queryProcessor.keyIterator();
    // The set keeps only one copy of each child key before the beans are loaded into the owner's
    // bundle.
    Set<Key> childIds = new HashSet<Key>();

    while (j.hasNext()) {
      childIds.add((Key) j.next());
    }

    List groups = InternalMethods.asBundleInternal(getOwner().getBundle()).loadBeans(childIds);

    //drop retired groups and groups marked for delete in the bundle
    Iterator i = groups.iterator();
    Group group;

    while (i.hasNext()) {
      group = (Group) i.next();
      boolean isRetired = group.isRetired();
      // Groups already marked for delete in this bundle are dropped as well as retired ones.
      boolean isRemoved = InternalMethods.asBundleInternal(getOwner().getBundle()).isForDelete(group.getID());

      if (isRetired || isRemoved) {
        i.remove();
      }
    }

    return (Group[]) groups.toArray((Group[]) Group.TYPE.get().makeArrayInstance(groups.size()));

  }

  public AssignableQueueCounts getQueueCounts() {
    return PLDependencies.getAssignableQueueFinder().findGroupQueueCounts(getOwner().getID());
  }

  public Key getRootGroupId() {
    // Uses the current user's root group, not this group's own root.
    return PLDependencies.getGroupFinder().findRootGroupForCurrentUser().getID();
  }

  /**
   * Returns true if the input group is this group or a descendant of it.
   *
   * @param maybeChild the group to check
   * @return true if the input group is this group or a child of this group.
   */
  public boolean isAncestor(Group maybeChild) {
    boolean retVal = false;
    if (maybeChild != null) {
      if (getOwner().getID().equals(maybeChild.getID())) {
        retVal = true;
      } else {
        // Recurses through maybeChild's parents until one matches this group or a null parent ends
        // the walk with false. Example: asking root A about C under B under A checks C, then B,
        // then A, and returns true.
        retVal = getOwner().isAncestor(maybeChild.getParent());
      }
    }
    return retVal;
  }

  /**
   * Returns the queue on this group with the input queue name.
   *
   * @param queueName the queue name to search for
   * @return the queue matching the input name, or null if the queue could not be found.
   */
  public AssignableQueue getQueue(String queueName) {
    AssignableQueue retVal = null;
    AssignableQueue[] queuesOnGroup = getOwner().getAssignableQueues();
    // The loop stops at the first queue whose name matches; a later queue with the same name is
    // never returned.
    for (int cntr = 0; retVal == null && cntr < queuesOnGroup.length; cntr++) {
      if (queuesOnGroup[cntr].getName().equals(queueName)) {
        retVal = queuesOnGroup[cntr];
      }
    }
    return retVal;
  }

  public void setLoadFactor(Integer value) {
    // The load factor is written only when the current user holds the manage-load-factors
    // permission on this group.
    if (InternalMethods.asUserInternal(PLDependencies.getCommonDependencies().getCurrentUser()).hasPermission(getOwner(), GroupPermKeys.MANAGELOADFACTORS)) {
      // PermCheck.set and clear bracket the write, and the finally block clears it even when
      // setFieldValue throws.
      PermCheck.set();
      try {
        getOwner().setFieldValue(Group.LOADFACTOR_PROP.get(), value);
      } finally {
        PermCheck.clear();
      }
    } else {
      throw new InsufficientPermissionException(DisplayKey.get("Java.Error.Permission.ManageLoadFactors"));
    }
  }

  public void beforeRemove() throws RootGroupException, GroupInUseException, ChildGroupException {
    // All checks run before anything is deleted, so a failed check leaves both assignment states
    // in place.
    checkIfDeletingRootGroupOfNonDeletedOrg();
    checkForReferencesBeforeRemove();

    //remove the associated group assignment states
    GroupAssignmentState assignmentWithSubs = PLDependencies.getGroupAssignmentStateFinder().findByGroupId(getOwner().getID(), true);

    getOwner().getBundle().delete(assignmentWithSubs);

    GroupAssignmentState assignmentWithoutSubs = PLDependencies.getGroupAssignmentStateFinder().findByGroupId(getOwner().getID(), false);

    getOwner().getBundle().delete(assignmentWithoutSubs);
  }

  private void checkIfDeletingRootGroupOfNonDeletedOrg() {
    // Uses the parent value from before pending changes, so a group that was a root counts as one
    // even if a new parent was set in this bundle. It throws only when the group belongs to an
    // organization that is not retired.
    if (getOwner().getOriginalValue(Group.PARENT_PROP.get()) == null
      && getOwner().getOrganization() != null
      && !getOwner().getOrganization().isRetired()) {
      throw new RootGroupException(getOwner());
    }
  }

  public void checkForReferencesBeforeRemove() {
    // Users are checked before child groups, so a group with both fails with GroupInUseException.
    failIfHasUsers();
    failIfHasChildrenGroups();
  }

  protected void failIfHasChildrenGroups() {
    // Check for child groups
    if (getOwner().getChildGroups().length > 0) {
      throw new ChildGroupException(getOwner());
    }
  }

  protected void failIfHasUsers() {
    // Verify that there are no users in the group
    if (getOwner().getUsers().length > 0) {
      throw new GroupInUseException(getOwner());
    }
  }

  protected void failIfIsRootGroup() {
    // Unlike the check used on removal, this one ignores the organization, so every group whose
    // original parent is null fails it.
    if (getOwner().getOriginalValue(Group.PARENT_PROP.get()) == null) {
      throw new RootGroupException(getOwner());
    }
  }

  public boolean isSafeToDelete() {
    // Any RuntimeException from the root check or the reference checks turns into false rather
    // than reaching the caller.
    try {
      failIfIsRootGroup();
      checkForReferencesBeforeRemove();
      return true;
    } catch (RuntimeException e) {
      return false;
    }
  }

  public void beforeInsert() {
    // Create GroupAssignmentState that includes sub groups.
    GroupAssignmentState includeState = new GroupAssignmentState(getOwner().getBundle());
    includeState.setGroup(getOwner());
    includeState.setIncludeSubGroups(Boolean.TRUE);

    // Create GroupAssignmentState that does not include sub groups.
    GroupAssignmentState excludeState = new GroupAssignmentState(getOwner().getBundle());
    excludeState.setGroup(getOwner());
    excludeState.setIncludeSubGroups(Boolean.FALSE);

    // Passing null makes the organization check throw on the first mismatched user instead of
    // skipping it.
    checkUsersInSameOrganization(null);
    checkParentInSameOrganization();
  }

  public void beforeUpdate() throws CircularGroupException {
    // The cycle check runs before the organization checks.
    checkForGroupCycle();
    checkUsersInSameOrganization(null);
    checkParentInSameOrganization();
  }

  private void checkForGroupCycle() throws CircularGroupException {
    Key myId = getOwner().getID();
    Group parent = getOwner().getParent();
    // Walks from the parent upward; reaching this group's own id means the new parent lies beneath
    // it.
    while (parent != null) {
      if (myId.equals(parent.getID())) {
        throw new CircularGroupException(getOwner());
      }
      parent = parent.getParent();
    }
  }

  public Group getRootGroup() {
    Group parent = getOwner();
    Group current;

    // The do-while runs at least once, so a root group returns itself.
    do {
      current = parent;
      parent = current.getParent();
    } while (!InternalMethods.asGroupInternal(current).isThisRootGroup());

    return current;
  }

  public boolean isThisRootGroup() {
    // Reads the parent id rather than loading the parent bean.
    return InternalMethods.asGroupInternal(getOwner()).getParentID() == null;
  }

  public void assignToThis(Assignable assignableBean) throws NoAssignmentFoundException, IllegalAssignmentException {
    // autoAssign returning false is turned into a NoAssignmentFoundException.
    if (!assignableBean.autoAssign(getOwner(), null)) {
      throw new NoAssignmentFoundException(assignableBean,
        new com.elnovio.pl.system.locale.DisplayKey("Java.Assign.UnableToFindAssignment"));
    }
  }

  //===============  VALIDATION methods and members

  public ValidationResult validate() {
    ValidationResult vr = _validatableDelegate.validate();

    ValidationLevel validationLevel = vr.getValidationLevelPassed();

    //set the validation level
    if (ValidationLevelUtil.exceedsLevel(validationLevel, getOwner().getValidationLevel())) {
      getOwner().setValidationLevel(validationLevel);
    }
    return vr;
  }

  // ------------------------------------------------------------------------------------------
  // ValidatableInternalMethods implementation
  // ------------------------------------------------------------------------------------------
  /**
   * @param result the validation result to set
   */
  public void setValidationResult(ValidationResult result) {
    _validatableDelegate.setValidationResult(result);
  }

  public ValidationResult getValidationResult() {
    return _validatableDelegate.getValidationResult();
  }

  public void rejectSubFieldWithFlowStep(KeyableBean relatedBean, String strRelativeFieldPath,
                                         ValidationLevel errorLevel, String strErrorReason,
                                         ValidationLevel warningLevel, String strWarningReason,
                                         String flowStepId) {
    _validatableDelegate.rejectSubFieldWithFlowStep(relatedBean, strRelativeFieldPath,
      errorLevel, strErrorReason, warningLevel, strWarningReason, flowStepId);
  }

  public void reject(ValidationLevel iFailLevel, String strReason, ValidationLevel iWarnLevel, String strWarnReason) {
    _validatableDelegate.reject(iFailLevel, strReason, iWarnLevel, strWarnReason);
  }

  public void rejectField(String strRelativeFieldPath, ValidationLevel iFailLevel, String strReason, ValidationLevel iWarnLevel, String strWarnReason) {
    _validatableDelegate.rejectField(strRelativeFieldPath, iFailLevel, strReason, iWarnLevel, strWarnReason);
  }

  public void rejectSubField(KeyableBean inRelatedBean, String strRelativeFieldPath, ValidationLevel iFailLevel, String strReason, ValidationLevel iWarnLevel, String strWarnReason) {
    _validatableDelegate.rejectSubField(inRelatedBean, strRelativeFieldPath, iFailLevel, strReason, iWarnLevel, strWarnReason);
  }

  public void rejectWithFlowStep(ValidationLevel iFailLevel, String strReason,
                                 ValidationLevel iWarnLevel, String strWarnReason,
                                 String inFlowStepID) {
    _validatableDelegate.rejectWithFlowStep(iFailLevel, strReason, iWarnLevel, strWarnReason,
      inFlowStepID);
  }

  public void rejectFieldWithFlowStep(String strRelativeFieldPath,
                                      ValidationLevel iFailLevel, String strReason,
                                      ValidationLevel iWarnLevel, String strWarnReason,
                                      String inFlowStepID) {
    _validatableDelegate.rejectFieldWithFlowStep(strRelativeFieldPath, iFailLevel,
      strReason, iWarnLevel, strWarnReason, inFlowStepID);
  }

  private IQueryBeanResult getActivityQuery() {
    return PLDependencies.getActivityFinder().findOpenByAssignedGroup(getOwner());
  }

  /**
   * Iterates over the GroupUsers of this group and verifies that the organizations match.
   *
   * @param result the validation result.
   */
  public void checkUsersInSameOrganization(ValidationResult result) {
    // Each early return skips the check: internal access allowed, no organization on the group, or
    // a non-carrier group organization under protect-internal mode.
    if (ExternalUserAccessMode.isAllowInternal()) {
      return;
    }
    Organization grpOrg = getOwner().getOrganization();

    // Special case when application uses Organizations but create organization first, then add groups
    if (grpOrg == null) {
      return;
    }

    // Same special case where Group has partner organization
    if (!grpOrg.isCarrier() && ExternalUserAccessMode.isProtectInternal()) {
      return;
    }

    for (GroupUser groupUser : getOwner().getUsers()) {
      User user = groupUser.getUser();
      Organization userOrg = user.getOrganization();

      // A user with no organization or a carrier organization passes. An exception is thrown only
      // when result is null, so with a non-null result this loop never stops on a mismatch.
      if (userOrg != null && !userOrg.isCarrier() && !userOrg.equals(grpOrg) && result == null) {
        throw new InconsistentOrganizationException(getOwner(), user);
      }
    }
  }

  /**
   * Called from beforeInsert and beforeUpdate but performs no check.
   */
  void checkParentInSameOrganization() {
    // no parent organization check is performed
  }
}
