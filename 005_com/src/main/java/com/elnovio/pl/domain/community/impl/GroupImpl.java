/*
 * Behaviour behind a Group entity: membership lookups over its GroupUser rows, child and root
 * navigation through parent links, open activity and queue queries, load factor changes under a
 * permission check, and bundle callbacks that vet inserts, updates and removals. Each method
 * reaches the entity through getOwner(), and validation calls go to a ValidatableImpl built once
 * in the constructor. Removal runs the root, user and child checks before deleting the group's two
 * assignment-state rows, while insert and update run the organization check. isSafeToDelete reuses
 * those checks but turns their exceptions into false.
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

public class GroupImpl extends AbstractEditableRetireableBeanProxy implements RemoveCallback, InsertCallback, UpdateCallback, GroupInternalMethods, ValidatableInternalMethods {
  /**
   * Holds the validation result and rejections for the owner; validate and every reject method
   * below pass through to it.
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

  @Override
  public Activity[] getOpenActivities() {
    IQueryBeanResult query = this.getActivityQuery();
    // Sets the cache mode only for this array fetch; getOpenActivityCount builds a fresh query and
    // only counts.
    query.setCacheControl(BeanCacheControl.LOAD_USING_AND_UPDATE_GLOBAL_CACHE);
    return (Activity[]) IteratorUtils.toArray(query.iterator(), Activity.class);
  }

  @Override
  public int getOpenActivityCount() {
    return this.getActivityQuery().getCount();
  }

  @Override
  public boolean isSupervisor(Key userId) {
    Key supervisorID = InternalMethods.asGroupInternal(this.getOwner()).getSupervisorID();
    // A null supervisor ID yields false for every userId, including a null one.
    return supervisorID != null && supervisorID.equals(userId);
  }

  @Override
  public boolean isSupervisorInChain(Key userId) {
    // Checks this group and then recurses up through the parents, stopping at the group with no
    // parent ID. For a chain A -> B -> root, a call on A checks A, then B, then root.
    return this.getOwner().isSupervisor(userId) || !this.isThisRootGroup() && this.getOwner().getParent().isSupervisorInChain(userId);
  }

  @Override
  public boolean containsUser(User user) {
    return this.getOwner().getGroupUser(user) != null;
  }

  @Override
  public boolean isMember(Key userID) {
    boolean retVal = false;
    GroupUser[] groupUsers = this.getOwner().getUsers();

    for(int i = 0; i < groupUsers.length; ++i) {
      GroupUser gu = groupUsers[i];
      // A GroupUser row whose member flag is not true does not count, unlike containsUser, which
      // only needs the row.
      if (userID.equals(InternalMethods.asGroupUserInternal(gu).getUserID()) && gu.isMember()) {
        retVal = true;
        break;
      }
    }

    return retVal;
  }

  @Override
  public boolean removeUser(User user) {
    boolean retval = false;
    GroupUser[] groupUsers = this.getOwner().getUsers();

    // Only the first row for the user is removed, because the loop stops there.
    for(int gu = 0; gu < groupUsers.length; ++gu) {
      if (user.getID().equals(InternalMethods.asGroupUserInternal(groupUsers[gu]).getUserID())) {
        this.getOwner().removeFromUsers(groupUsers[gu]);
        retval = true;
        break;
      }
    }

    // Assignment cleanup runs only for users already stored; a user that is new in this bundle is
    // skipped.
    if (retval && !user.isNew()) {
      GroupUserAssignmentStateUtil.removeGroupUserAssignments(this.getBundle(), this.getOwner(), user);
    }

    return retval;
  }

  @Override
  public GroupUser[] getUsersNoSystemUsers() {
    List filteredUsers = new ArrayList();
    GroupUser[] users = this.getOwner().getUsers();

    for(int i = 0; i < users.length; ++i) {
      // Keeps every row whose user is not a system user, whether a member or not.
      if (!users[i].getUser().isSystemUser()) {
        filteredUsers.add(users[i]);
      }
    }

    return (GroupUser[])((GroupUser[]) filteredUsers.toArray(new GroupUser[filteredUsers.size()]));
  }

  @Override
  public GroupUser getGroupUser(User user) {
    GroupUser[] gus = this.getOwner().getUsers();

    for(int i = 0; i < gus.length; ++i) {
      GroupUser gu = gus[i];
      if (user.getID().equals(InternalMethods.asGroupUserInternal(gu).getUserID())) {
        return gu;
      }
    }

    return null;
  }

  @Override
  public GroupUser[] getMembers() {
    List filteredUsers = new ArrayList();
    GroupUser[] users = this.getOwner().getUsers();

    for(int i = 0; i < users.length; ++i) {
      // Boolean.TRUE.equals treats a null member flag as not a member.
      if (Boolean.TRUE.equals(users[i].isMember())) {
        filteredUsers.add(users[i]);
      }
    }

    return (GroupUser[])((GroupUser[]) filteredUsers.toArray(new GroupUser[filteredUsers.size()]));
  }

  @Override
  public GroupUser[] getMembersNoSystemUsers() {
    List filteredUsers = new ArrayList();
    Bundle bundle = this.getOwner().getBundle();
    // Builds a query rather than reading the owner's array, so the member and user filters are
    // applied in the query.
    Query<GroupUser> query = Queries.createQuery(GroupUser.TYPE.get());
    Restriction<GroupUser> memberRestriction = query.compare(GroupUser.MEMBER_PROP.get(), Relop.Equals, Boolean.valueOf(true));

    Table<GroupUser> userTable = memberRestriction.join(GroupUser.USER_PROP.get());
    // A null system user type is what marks an ordinary user here.
    userTable.compare(User.SYSTEMUSERTYPE_PROP.get(), Relop.Equals, null);

    Table<GroupUser> groupTable = memberRestriction.join(GroupUser.GROUP_PROP.get());
    groupTable.compare(Group.ID_PROP.get(), Relop.Equals, this.getID());

    IQueryBeanResult<GroupUser> selectedUsers = query.select();

    for(GroupUser user : selectedUsers) {
      // Each row is added to the owner's bundle, and the bean returned by that call is the one
      // kept.
      filteredUsers.add(bundle.add(user));
    }

    return (GroupUser[])((GroupUser[]) filteredUsers.toArray(new GroupUser[filteredUsers.size()]));
  }

  @Override
  public GroupUser[] getMembersNoSystemUsersSortedByName() {
    List filteredUsers = new ArrayList();
    GroupUser[] users = this.getOwner().getUsers();

    for(int i = 0; i < users.length; ++i) {
      if (Boolean.TRUE.equals(users[i].isMember()) && !users[i].getUser().isSystemUser()) {
        filteredUsers.add(users[i]);
      }
    }

    GroupUser[] result = (GroupUser[])((GroupUser[]) filteredUsers.toArray(new GroupUser[filteredUsers.size()]));
    // Sorts by the natural order of GroupUser.
    Arrays.sort(result);
    return result;
  }

  @Override
  public List getMembersNoSystemUsersAsList() {
    List filteredUsers = new ArrayList();
    GroupUser[] users = this.getOwner().getUsers();

    for(int i = 0; i < users.length; ++i) {
      if (Boolean.TRUE.equals(users[i].isMember()) && !users[i].getUser().isSystemUser()) {
        // Collects the User beans, not the GroupUser rows, under the same filter as the sorted
        // method.
        filteredUsers.add(users[i].getUser());
      }
    }

    return filteredUsers;
  }

  @Override
  public Group[] getChildGroupsSortedByName() {
    Group[] result = this.getOwner().getChildGroups();
    // Sorts the array from getChildGroups, which builds a new array on each call.
    Arrays.sort(result);
    return result;
  }

  @Override
  public Group[] getChildGroups() {
    // A group with a temporary ID is not yet stored, so an empty array is returned without
    // querying.
    if (this.getOwner().getID().isTemporary()) {
      return (Group[])((Group[]) Group.TYPE.get().makeArrayInstance(0));
    } else {
      IQueryBeanResult queryProcessor = PLDependencies.getGroupFinder().findByParentId(this.getOwner().getID());
      Iterator j = queryProcessor.keyIterator();

      Set<Key> childIds;
      // Gathers only the child keys from the parent-id query; the set drops duplicate keys before
      // the beans are loaded through the bundle.
      for(childIds = new HashSet<>(); j.hasNext(); childIds.add((Key) j.next())) {
        ;
      }

      List groups = InternalMethods.asBundleInternal(this.getOwner().getBundle()).loadBeans(childIds);
      Iterator i = groups.iterator();

      while(i.hasNext()) {
        Group group = (Group)i.next();
        boolean isRetired = group.isRetired();
        // Children that are retired or marked for deletion in this bundle are dropped, so a child
        // removed but not yet committed no longer shows.
        boolean isRemoved = InternalMethods.asBundleInternal(this.getOwner().getBundle()).isForDelete(group.getID());
        if (isRetired || isRemoved) {
          i.remove();
        }
      }

      return (Group[])((Group[]) groups.toArray((Group[]) Group.TYPE.get().makeArrayInstance(groups.size())));
    }
  }

  @Override
  public AssignableQueueCounts getQueueCounts() {
    return PLDependencies.getAssignableQueueFinder().findGroupQueueCounts(this.getOwner().getID());
  }

  @Override
  public Key getRootGroupId() {
    // Ignores this group: the root comes from the group finder for the current user, not from
    // getRootGroup's walk.
    return PLDependencies.getGroupFinder().findRootGroupForCurrentUser().getID();
  }

  @Override
  public boolean isAncestor(Group maybeChild) {
    boolean retVal = false;
    // Reaching null means the walk passed the top of the tree without meeting this group.
    if (maybeChild == null) {
      return retVal;
    } else {
      if (this.getOwner().getID().equals(maybeChild.getID())) {
        retVal = true;
      } else {
        // Recurses on the parent of maybeChild, and a group counts as its own ancestor. For root
        // -> B -> C, root.isAncestor(C) tests C, then B, then root and returns true.
        retVal = this.getOwner().isAncestor(maybeChild.getParent());
      }

      return retVal;
    }
  }

  @Override
  public AssignableQueue getQueue(String queueName) {
    AssignableQueue retVal = null;
    AssignableQueue[] queuesOnGroup = this.getOwner().getAssignableQueues();

    // Stops at the first queue whose name matches exactly and returns null if none does; a null
    // queueName never matches.
    for(int cntr = 0; retVal == null && cntr < queuesOnGroup.length; ++cntr) {
      if (queuesOnGroup[cntr].getName().equals(queueName)) {
        retVal = queuesOnGroup[cntr];
      }
    }

    return retVal;
  }

  @Override
  public void setLoadFactor(Integer value) {
    // The current user needs the manage load factors permission on this group; otherwise the
    // exception is thrown and nothing is written.
    if (InternalMethods.asUserInternal(PLDependencies.getCommonDependencies().getCurrentUser()).hasPermission(this.getOwner(), GroupPermKeys.MANAGELOADFACTORS)) {
      // PermCheck is set around the write and cleared in finally, so it is reset even when the
      // write throws.
      PermCheck.set();

      try {
        this.getOwner().setFieldValue(Group.LOADFACTOR_PROP.get(), value);
      } finally {
        PermCheck.clear();
      }

    } else {
      throw new InsufficientPermissionException(DisplayKey.get("Java.Error.Permission.ManageLoadFactors"));
    }
  }

  @Override
  public void beforeRemove() throws RootGroupException, GroupInUseException, ChildGroupException {
    // Both checks run before either assignment state is deleted, so a rejected removal leaves the
    // states in place.
    this.checkIfDeletingRootGroupOfNonDeletedOrg();
    this.checkForReferencesBeforeRemove();
    // Deletes both assignment-state rows, the one that includes sub-groups and the one that does
    // not.
    GroupAssignmentState assignmentWithSubs = PLDependencies.getGroupAssignmentStateFinder().findByGroupId(this.getOwner().getID(), true);
    this.getOwner().getBundle().delete(assignmentWithSubs);
    GroupAssignmentState assignmentWithoutSubs = PLDependencies.getGroupAssignmentStateFinder().findByGroupId(this.getOwner().getID(), false);
    this.getOwner().getBundle().delete(assignmentWithoutSubs);
  }

  private void checkIfDeletingRootGroupOfNonDeletedOrg() {
    // Reads the stored parent, not the edited one. Deleting a root is allowed only when it has no
    // organization or its organization is retired.
    if (this.getOwner().getOriginalValue(Group.PARENT_PROP.get()) == null && this.getOwner().getOrganization() != null && !this.getOwner().getOrganization().isRetired()) {
      throw new RootGroupException(this.getOwner());
    }
  }

  @Override
  public void checkForReferencesBeforeRemove() {
    // Users are checked before child groups, so a group that has both fails with
    // GroupInUseException.
    this.failIfHasUsers();
    this.failIfHasChildrenGroups();
  }

  protected void failIfHasChildrenGroups() {
    // getChildGroups already leaves out retired children and children marked for deletion in this
    // bundle, so those do not block removal.
    if (this.getOwner().getChildGroups().length > 0) {
      throw new ChildGroupException(this.getOwner());
    }
  }

  protected void failIfHasUsers() {
    if (this.getOwner().getUsers().length > 0) {
      throw new GroupInUseException(this.getOwner());
    }
  }

  protected void failIfIsRootGroup() {
    if (this.getOwner().getOriginalValue(Group.PARENT_PROP.get()) == null) {
      throw new RootGroupException(this.getOwner());
    }
  }

  @Override
  public boolean isSafeToDelete() {
    try {
      // Stricter than beforeRemove: any group that was stored as a root fails here, whatever its
      // organization. Any RuntimeException, not only those from these checks, becomes false.
      this.failIfIsRootGroup();
      this.checkForReferencesBeforeRemove();
      return true;
    } catch (RuntimeException e) {
      return false;
    }
  }

  @Override
  public void beforeInsert() {
    // One assignment state that includes sub-groups and one that does not
    GroupAssignmentState includeState = new GroupAssignmentState(this.getOwner().getBundle());
    includeState.setGroup(this.getOwner());
    includeState.setIncludeSubGroups(Boolean.TRUE);
    GroupAssignmentState excludeState = new GroupAssignmentState(this.getOwner().getBundle());
    excludeState.setGroup(this.getOwner());
    excludeState.setIncludeSubGroups(Boolean.FALSE);
    // Passing null makes a mismatch throw.
    this.checkUsersInSameOrganization(null);
    this.checkParentInSameOrganization();
  }

  void checkParentInSameOrganization() {
  }

  @Override
  public void beforeUpdate() throws CircularGroupException {
    // Runs on every update; a cycle throws CircularGroupException before the organization check
    // runs.
    this.checkForGroupCycle();
    this.checkUsersInSameOrganization(null);
    this.checkParentInSameOrganization();
  }

  private void checkForGroupCycle() throws CircularGroupException {
    Key myId = this.getOwner().getID();

    Group parent;
    // Walks up from the parent, and meeting this group's own ID means the parent chain loops back
    // to it.
    for(parent = this.getOwner().getParent(); parent != null; parent = parent.getParent()) {
      if (myId.equals(parent.getID())) {
        throw new CircularGroupException(this.getOwner());
      }
    }

  }

  @Override
  public Group getRootGroup() {
    Group parent = this.getOwner();

    Group current;
    // Climbs until it reaches a group with no parent ID; on a root group the loop runs once and
    // returns the group itself.
    do {
      current = parent;
      parent = current.getParent();
    } while(!InternalMethods.asGroupInternal(current).isThisRootGroup());

    return current;
  }

  @Override
  public boolean isThisRootGroup() {
    return InternalMethods.asGroupInternal(this.getOwner()).getParentID() == null;
  }

  @Override
  public void assignToThis(Assignable assignableBean) throws NoAssignmentFoundException, IllegalAssignmentException {
    // autoAssign returning false is raised as NoAssignmentFoundException.
    if (!assignableBean.autoAssign(this.getOwner(), null)) {
      throw new NoAssignmentFoundException(assignableBean, new com.elnovio.pl.system.locale.DisplayKey("Java.Assign.UnableToFindAssignment"));
    }
  }

  @Override
  public ValidationResult validate() {
    ValidationResult vr = this._validatableDelegate.validate();
    ValidationLevel validationLevel = vr.getValidationLevelPassed();
    // The group's stored level is only raised: it is replaced just when the level passed exceeds
    // the current one.
    if (ValidationLevelUtil.exceedsLevel(validationLevel, this.getOwner().getValidationLevel())) {
      this.getOwner().setValidationLevel(validationLevel);
    }

    return vr;
  }

  @Override
  public void setValidationResult(ValidationResult result) {
    this._validatableDelegate.setValidationResult(result);
  }

  @Override
  public ValidationResult getValidationResult() {
    return this._validatableDelegate.getValidationResult();
  }

  @Override
  public void rejectSubFieldWithFlowStep(KeyableBean relatedBean, String strRelativeFieldPath, ValidationLevel errorLevel, String strErrorReason, ValidationLevel warningLevel, String strWarningReason, String flowStepId) {
    this._validatableDelegate.rejectSubFieldWithFlowStep(relatedBean, strRelativeFieldPath, errorLevel, strErrorReason, warningLevel, strWarningReason, flowStepId);
  }

  @Override
  public void reject(ValidationLevel errorLevel, String strErrorReason, ValidationLevel warningLevel, String strWarningReason) {
    this._validatableDelegate.reject(errorLevel, strErrorReason, warningLevel, strWarningReason);
  }

  @Override
  public void rejectField(String strRelativeFieldPath, ValidationLevel errorLevel, String strErrorReason, ValidationLevel warningLevel, String strWarningReason) {
    this._validatableDelegate.rejectField(strRelativeFieldPath, errorLevel, strErrorReason, warningLevel, strWarningReason);
  }

  @Override
  public void rejectSubField(KeyableBean relatedBean, String strRelativeFieldPath, ValidationLevel errorLevel, String strErrorReason, ValidationLevel warningLevel, String strWarningReason) {
    this._validatableDelegate.rejectSubField(relatedBean, strRelativeFieldPath, errorLevel, strErrorReason, warningLevel, strWarningReason);
  }

  @Override
  public void rejectWithFlowStep(ValidationLevel errorLevel, String strErrorReason, ValidationLevel warningLevel, String strWarningReason, String flowStepId) {
    this._validatableDelegate.rejectWithFlowStep(errorLevel, strErrorReason, warningLevel, strWarningReason, flowStepId);
  }

  @Override
  public void rejectFieldWithFlowStep(String strRelativeFieldPath, ValidationLevel errorLevel, String strErrorReason, ValidationLevel warningLevel, String strWarningReason, String flowStepId) {
    this._validatableDelegate.rejectFieldWithFlowStep(strRelativeFieldPath, errorLevel, strErrorReason, warningLevel, strWarningReason, flowStepId);
  }

  private IQueryBeanResult getActivityQuery() {
    return PLDependencies.getActivityFinder().findOpenByAssignedGroup(this.getOwner());
  }

  @Override
  public void checkUsersInSameOrganization(ValidationResult result) {
    // The whole check is skipped when the access mode allows internal access.
    if (!ExternalUserAccessMode.isAllowInternal()) {
      Organization grpOrg = this.getOwner().getOrganization();
      if (grpOrg == null) {
        return;
      }

      // In protect-internal mode, only a group whose organization is a carrier is checked.
      if (!grpOrg.isCarrier() && ExternalUserAccessMode.isProtectInternal()) {
        return;
      }

      GroupUser[] groupUsers = this.getOwner().getUsers();
      int userCount = groupUsers.length;

      for(int i = 0; i < userCount; ++i) {
        GroupUser groupUser = groupUsers[i];
        User user = groupUser.getUser();
        Organization userOrg = user.getOrganization();
        // A user fails when in a different organization that is not a carrier; users with no
        // organization or a carrier one pass. With a non-null result nothing is thrown.
        if (userOrg != null && !userOrg.isCarrier() && !userOrg.equals(grpOrg) && result == null) {
          throw new InconsistentOrganizationException(this.getOwner(), user);
        }
      }
    }

  }
}
