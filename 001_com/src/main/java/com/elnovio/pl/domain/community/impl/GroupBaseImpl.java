/*
 * Implements group behaviour over the generated group stub: membership and supervisor lookups,
 * walks along parent links, child-group and queue lookups, and the bundle callbacks that run
 * before a group is inserted, updated or removed. Membership queries scan the group's user
 * entries, and tree queries follow getParent() upward or the group finder downward. Insert creates
 * two assignment states for the group, one with and one without sub-groups, and remove deletes
 * both again after the root, user and child checks pass. Updates are rejected if the parent chain
 * loops back to this group.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.activity.ActivityBase;
import com.elnovio.pl.domain.assignment.Assignable;
import com.elnovio.pl.domain.assignment.AssignableQueue;
import com.elnovio.pl.domain.assignment.AssignableQueueCounts;
import com.elnovio.pl.domain.assignment.GroupAssignmentStateBase;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.GroupPermissionKeys;
import com.elnovio.pl.domain.community.GroupUser;
import com.elnovio.pl.domain.community.OrganizationBase;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.domain.community.gen.GroupBaseStub;
import com.elnovio.pl.system.bundle.InsertCallback;
import com.elnovio.pl.system.bundle.RemoveCallback;
import com.elnovio.pl.system.bundle.UpdateCallback;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.ChildGroupException;
import com.elnovio.pl.system.exception.CircularGroupException;
import com.elnovio.pl.system.exception.GroupInUseException;
import com.elnovio.pl.system.exception.IllegalAssignmentException;
import com.elnovio.pl.system.exception.InsufficientPermissionException;
import com.elnovio.pl.system.exception.NoAssignmentFoundException;
import com.elnovio.pl.system.exception.RootGroupException;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.security.PermCheck;
import com.elnovio.pl.system.typelist.ValidationLevelUtil;
import com.elnovio.pl.system.typelist.tl.ValidationLevel;

import gw.api.database.BeanCacheControl;
import gw.api.database.IQueryBeanResult;
import gw.api.validation.ValidationResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.IteratorUtils;

public class GroupBaseImpl extends GroupBaseStub
    implements GroupBase, RemoveCallback, InsertCallback, UpdateCallback {

  @Override
  public ActivityBase[] getOpenActivities() {
    // The query only selects open activities assigned to this group; the cache control makes its
    // results load through, and update, the global bean cache.
    IQueryBeanResult query = getActivityQuery();
    query.setCacheControl(BeanCacheControl.LOAD_USING_AND_UPDATE_GLOBAL_CACHE);
    return (ActivityBase[]) IteratorUtils.toArray(query.iterator(), ActivityBase.class);
  }

  @Override
  public int getOpenActivityCount() {
    return getActivityQuery().getCount();
  }

  /**
   * @return true if 'userId' is directly involved in supervising this group
   */
  @Override
  public boolean isSupervisor(Key userId) {
    Key supervisorID = getSupervisorID();
    return supervisorID != null && supervisorID.equals(userId);
  }

  /**
   * @return true if 'userId' is involved in supervising this group or any parent group
   */
  @Override
  public boolean isSupervisorInChain(Key userId) {
    // Recurses up the parent chain and stops at the group whose parent ID is null, so a user who
    // supervises any ancestor counts.
    return isSupervisor(userId) || ((!isThisRootGroup()) && getParent().isSupervisorInChain(userId));
  }

  /**
   * See if a user is present in the users array for this group
   *
   * @return true if user is in the team
   */
  @Override
  public boolean containsUser(UserBase user) {
    return getGroupUser(user) != null;
  }

  /**
   * See if a user ID is present in the users array for this group with member set to true.
   *
   * @return true if user is present and a member
   */
  @Override
  public boolean isMember(Key userID) {
    // An entry counts only if its user ID matches and its member flag is set; a user who is in the
    // group but not a member gives false.
    boolean retVal = false;
    GroupUser[] groupUsers = getUsers();
    for (int i = 0; i < groupUsers.length; i++) {
      GroupUser gu = groupUsers[i];
      if (userID.equals(gu.getUserID()) && gu.isMember()) {
        retVal = true;
        break;
      }
    }

    return retVal;
  }

  @Override
  public boolean removeUser(UserBase user) {
    boolean retval = false;
    GroupUser[] groupUsers = getUsers();
    // Only the first entry for the user is removed; returns false when the user has no entry,
    // leaving the group unchanged.
    for (int i = 0; i < groupUsers.length; i++) {
      if (user.getId().equals(groupUsers[i].getUserID())) {
        removeFromUsers(groupUsers[i]);
        retval = true;
        break;
      }
    }
    return retval;
  }

  @Override
  public GroupUser[] getUsersNoSystemUsers() {
    List filteredUsers = new ArrayList();
    GroupUser[] users = getUsers();
    for (int i = 0; i < users.length; i++) {
      if (!users[i].getUser().isSystemUser()) {
        filteredUsers.add(users[i]);
      }
    }

    return (GroupUser[]) filteredUsers.toArray(new GroupUser[]{});
  }

  @Override
  public GroupUser getGroupUser(UserBase user) {
    GroupUser[] groupUsers = getUsers();
    for (int i = 0; i < groupUsers.length; i++) {
      GroupUser groupUser = groupUsers[i];
      if (user.getId().equals(groupUser.getUserID())) {
        return groupUser;
      }
    }
    return null;
  }

  @Override
  public GroupUser[] getMembers() {
    List filteredUsers = new ArrayList();
    GroupUser[] users = getUsers();
    for (int i = 0; i < users.length; i++) {
      // Only entries whose member flag is true are kept.
      if (Boolean.TRUE.equals(users[i].isMember())) {
        filteredUsers.add(users[i]);
      }
    }

    return (GroupUser[]) filteredUsers.toArray(new GroupUser[filteredUsers.size()]);
  }

  @Override
  public GroupUser[] getMembersNoSystemUsers() {
    List filteredUsers = new ArrayList();
    GroupUser[] users = getUsers();
    for (int i = 0; i < users.length; i++) {
      if (Boolean.TRUE.equals(users[i].isMember()) && !users[i].getUser().isSystemUser()) {
        filteredUsers.add(users[i]);
      }
    }

    return (GroupUser[]) filteredUsers.toArray(new GroupUser[]{});
  }

  @Override
  public GroupUser[] getMembersNoSystemUsersSortedByName() {
    List filteredUsers = new ArrayList();
    GroupUser[] users = getUsers();
    for (int i = 0; i < users.length; i++) {
      if (Boolean.TRUE.equals(users[i].isMember()) && !users[i].getUser().isSystemUser()) {
        filteredUsers.add(users[i]);
      }
    }

    GroupUser[] result = (GroupUser[]) filteredUsers.toArray(new GroupUser[filteredUsers.size()]);
    Arrays.sort(result);
    return result;
  }

  @Override
  public List getMembersNoSystemUsersAsList() {
    List filteredUsers = new ArrayList();
    GroupUser[] users = getUsers();
    for (int i = 0; i < users.length; i++) {
      if (Boolean.TRUE.equals(users[i].isMember()) && !users[i].getUser().isSystemUser()) {
        // Unlike the other member filters, this collects the UserBase of each entry rather than
        // the GroupUser.
        filteredUsers.add(users[i].getUser());
      }
    }

    return filteredUsers;
  }

  @Override
  public GroupBase[] getChildGroupsSortedByName() {
    GroupBase[] result = getChildGroups();
    // Sorts in place by the natural ordering of GroupBase.
    Arrays.sort(result);
    return result;
  }

  @Override
  public GroupBase[] getChildGroups() {

    // A new bean won't have any child groups.
    if (getId().isTemporary()) {
      return new GroupBase[0];
    }

    // The finder returns the children's keys, which are then loaded through this group's bundle,
    // so pending edits in the bundle are seen.
    IQueryBeanResult queryProcessor = PLDependencies.getGroupFinder().findByParentId(getId());
    Iterator j = queryProcessor.keyIterator();
    Set<Key> childIds = new HashSet<Key>();
    while (j.hasNext()) {
      childIds.add((Key) j.next());
    }

    List groups = getBundle().loadBeans(childIds);
    // Leave out retired groups and groups removed in this bundle.
    for (Iterator i = groups.iterator(); i.hasNext(); ) {
      GroupBase group = (GroupBase) i.next();
      boolean isRetired = group.isRetired();
      boolean isRemoved = getBundle().isRemoved(group.getId());
      if (isRetired || isRemoved) {
        i.remove();
      }
    }
    return (GroupBase[]) groups.toArray(new GroupBase[groups.size()]);
  }

  @Override
  public AssignableQueueCounts getQueueCounts() {
    return PLDependencies.getAssignableQueueFinder().findGroupQueueCounts(getId());
  }


  @Override
  public Key getRootGroupId() {
    // Ignores this group: it returns the root found for the current user, not the root above this
    // group.
    return PLDependencies.getGroupFinder().findRootGroupForCurrentUser().getId();
  }


  @Override
  public boolean isAncestor(GroupBase maybeChild) {
    // True when maybeChild is this group or has this group somewhere above it, walking
    // maybeChild's parents until one is null. Example: for A → B → C, A.isAncestor(C) checks C,
    // then B, then A and returns true.
    boolean retVal = false;
    if (maybeChild != null) {
      if (getId().equals(maybeChild.getId())) {
        retVal = true;
      } else {
        retVal = isAncestor(maybeChild.getParent());
      }
    }
    return retVal;
  }


  @Override
  public AssignableQueue getQueue(String queueName) {
    AssignableQueue retVal = null;
    AssignableQueue[] queuesOnGroup = getAssignableQueues();
    // Stops at the first queue with a matching name; returns null if none matches, or if queueName
    // is null.
    for (int cntr = 0; retVal == null && cntr < queuesOnGroup.length; cntr++) {
      if (queuesOnGroup[cntr].getName().equals(queueName)) {
        retVal = queuesOnGroup[cntr];
      }
    }
    return retVal;
  }

  @Override
  public void setLoadFactor(Integer value) {
    // Changing the load factor needs MANAGE_LOAD_FACTORS on this group for the current user;
    // without it nothing is set and a localized InsufficientPermissionException is thrown.
    if (PLDependencies.getCommonDependencies().getCurrentUser().hasPermission(this, GroupPermissionKeys.MANAGE_LOAD_FACTORS)) {
      // The PermCheck flag is held only while the inherited setter runs and is cleared in finally,
      // even if the setter throws.
      PermCheck.set();
      try {
        super.setLoadFactor(value);
      } finally {
        PermCheck.clear();
      }
    } else {
      String disp = PLDisplayKeys.Java_Error_Permission_ManageLoadFactors.localize();
      throw new InsufficientPermissionException(disp);
    }
  }

  // GroupRemove Callback requirement
  @Override
  public void beforeRemove() throws RootGroupException, GroupInUseException, ChildGroupException {
    // Both checks throw before anything is removed, so a rejected removal leaves the bundle's
    // assignment states untouched.
    checkIfDeletingRootGroupOfNonDeletedOrg();

    checkForReferencesBeforeRemove();

    // Removes the two assignment states created in beforeInsert: the one that includes sub-groups
    // (true) and the one that does not (false).
    GroupAssignmentStateBase assignmentWithSubs = PLDependencies.getGroupAssignmentStateFinder().findByGroupId(getId(), true);
    getBundle().remove(assignmentWithSubs);

    GroupAssignmentStateBase assignmentWithoutSubs = PLDependencies.getGroupAssignmentStateFinder().findByGroupId(getId(), false);
    getBundle().remove(assignmentWithoutSubs);
  }

  /**
   * Check to prevent deletion of root groups of non-deleted organizations
   */
  private void checkIfDeletingRootGroupOfNonDeletedOrg() {
    // Uses the parent value as originally loaded, so a stored root group is caught even if a
    // parent was set on it in this bundle. It is blocked only while its organization exists and is
    // not retired.
    if (getOriginalValue(GroupBase.PARENT_PROP.get()) == null) {
      if (getOrganization() != null && !getOrganization().isRetired()) {
        throw new RootGroupException(this);
      }
    }
  }

  /**
   * @see com.elnovio.pl.domain.community.GroupBase#checkForReferencesBeforeRemove()
   */
  @Override
  public void checkForReferencesBeforeRemove() {
    failIfHasUsers();
    failIfHasChildrenGroups();
  }

  protected void failIfHasChildrenGroups() {
    if (this.getChildGroups().length > 0) {
      throw new ChildGroupException(this);
    }
  }

  protected void failIfHasUsers() {
    if (getUsers().length > 0) {
      throw new GroupInUseException(this);
    }
  }

  protected void failIfIsRootGroup() {
    // Unlike the check in beforeRemove, any group that was stored as a root fails, whatever the
    // state of its organization.
    if (getOriginalValue(GroupBase.PARENT_PROP.get()) == null) {
      throw new RootGroupException(this);
    }
  }

  @Override
  public boolean isSafeToDelete() {
    // Runs the root, user and child checks and turns any RuntimeException they throw into false,
    // so the caller gets no detail on why.
    try {
      failIfIsRootGroup();
      checkForReferencesBeforeRemove();
      return true;
    } catch (RuntimeException e) {
      return false;
    }
  }

  // GroupInsert Callback requirement
  @Override
  public void beforeInsert() {
    // Create the assignment states with and without subgroups for the new group
    GroupAssignmentStateBase includeState = GroupAssignmentStateBase.TYPE.newInstance(getBundle());
    // Two assignment states are created per group, with includeSubGroups true and false;
    // beforeRemove deletes both by the same flag.
    includeState.setGroup(this);
    includeState.setIncludeSubGroups(Boolean.TRUE);

    GroupAssignmentStateBase excludeState = GroupAssignmentStateBase.TYPE.newInstance(getBundle());
    excludeState.setGroup(this);
    excludeState.setIncludeSubGroups(Boolean.FALSE);

    // With a null result, the organization check throws on the first mismatching user rather than
    // collecting errors.
    checkUsersInSameOrganization(null);
    checkParentInSameOrganization();
  }

  // GroupUpdate Callback requirement
  @Override
  public void beforeUpdate() throws CircularGroupException {
    checkForGroupCycle();
    checkUsersInSameOrganization(null);
    checkParentInSameOrganization();
  }

  private void checkForGroupCycle() throws CircularGroupException {
    Key myId = getId();
    GroupBase parent = getParent();
    // Follows parents from this group's parent upward; meeting this group's own ID means the new
    // parent lies below it. Example: making A's parent C when C's chain is C → B → A throws.
    while (parent != null) {
      if (myId.equals(parent.getId())) {
        throw new CircularGroupException(this);
      }
      parent = parent.getParent();
    }
  }

  @Override
  public GroupBase getRootGroup() {
    GroupBase parent = this;
    GroupBase current;
    // Do-while so this group is tested first; a root group returns itself.
    do {
      current = parent;
      parent = current.getParent();
    } while (!current.isThisRootGroup());

    return current;
  }

  @Override
  public boolean isThisRootGroup() {
    return getParentID() == null;
  }

  @Override
  public void assignToThis(Assignable assignableBean) throws NoAssignmentFoundException, IllegalAssignmentException {
    // autoAssign is called with this group and a null second argument; a false result becomes
    // NoAssignmentFoundException.
    if (!assignableBean.autoAssign(this, null)) {
      throw new NoAssignmentFoundException(assignableBean, PLDisplayKeys.Java_Assign_UnableToFindAssignment);
    }
  }

  @Override
  public ValidationResult validate() {
    ValidationResult vr =  super.validate();    
    ValidationLevel validationLevel = vr.getValidationLevelPassed();
    // The stored validation level is raised to the level just passed only when ValidationLevelUtil
    // says it exceeds the stored one; it is never lowered here.
    if (ValidationLevelUtil.exceedsLevel(validationLevel, getValidationLevel())) {
      setValidationLevel(validationLevel);
    }
    return vr;
  }
  
  /////////////////////////////////////////////////////////////////////////////////////////////
  //
  // Private
  //
  /////////////////////////////////////////////////////////////////////////////////////////////
  private IQueryBeanResult getActivityQuery() {
    return PLDependencies.getActivityFinder().findOpenByAssignedGroup(this);
  }

  // Override to provide custom functionality post-validation
  void checkParentInSameOrganization() {
  }

  // Override to provide custom functionality post-validation
  void checkUsersInSameOrganization(ValidationResult result) {
    // A group with no organization skips the check.
    OrganizationBase grpOrg = getOrganization();
    // Users of a carrier organization may belong to groups of any organization
    if (grpOrg != null) {
      GroupUser[] groupUsers = getUsers();
      if (groupUsers.length > 0) {
        for (GroupUser groupUser : groupUsers) {
          UserBase user = groupUser.getUser();
          OrganizationBase userOrg = user.getOrganization();
          // Throws only when result is null; with a non-null result, mismatching users are passed
          // over without error. Users with no organization, or from the group's own organization,
          // are accepted.
          if ( (userOrg != null) &&
                  (grpOrg != userOrg) &&
                  !userOrg.isCarrier() &&
                  !userOrg.equals(grpOrg) &&
                  (result == null)) {
            throw new InconsistentOrganizationException(this, user);
          }
        }
      }
    }
  }

}
