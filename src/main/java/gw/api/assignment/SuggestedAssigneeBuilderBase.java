package gw.api.assignment;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.KeyList;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.security.OptionalObjectPermissionKey;
import com.elnovio.pl.system.security.PermissionKey;
import com.elnovio.pl.system.security.StaticPermissionKey;

import entity.Assignable;
import entity.AssignableQueue;
import entity.Group;
import entity.GroupUser;
import entity.KeyableBean;
import entity.User;

import gw.pl.persistence.core.Key;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class suggests assignees by a pre-defined set of rules.  In order
 * to suggest appropriate assignees, subclasses must override the <code>addSuggestedAssignees</code> method.
 * addSuggestedAssignees accepts an empty list and an alreadyAdded set.  The sub-class must then decide
 * how to evaluate any assignees according to its policy, and add any new assignees to the list.
 * Note that the <code>addAssignee</code> method is provided in order to help users ensure
 * that duplicates aren't added to the suggested list.
 *
 */
public abstract class SuggestedAssigneeBuilderBase implements SuggestedAssigneeBuilder {

  /**
   * The array of objects to be assigned.
   */
  private Assignable[] _toBeAssigned;

  /**
   * The optional permission required to be addressee.
   */
  private PermissionKey _permission;

  /**
   * A cache of the groups the current user is a member of.
   */
  private Group[] _currentUserMemberGroups = null;

  /**
   * A flag denoting whether the resulting array of assignees
   * will include queues.
   */
  protected boolean _includeQueues;

  /**
   * @param assignables the objects to be assigned
   * @param permission the static permission to test for
   */
  protected SuggestedAssigneeBuilderBase(Assignable[] assignables, StaticPermissionKey permission, boolean includeQueues) {
    _toBeAssigned = assignables;
    _permission = permission;
    _includeQueues = includeQueues;
  }

  /**
   * @param assignables the objects to be assigned
   * @param permission the object permission to test for
   */
  protected SuggestedAssigneeBuilderBase(Assignable[] assignables, OptionalObjectPermissionKey permission, boolean includeQueues) {
    _toBeAssigned = assignables;
    _permission = permission;
    _includeQueues = includeQueues;
  }

  /**
   * @param assignables the objects to be assigned
   */
  protected SuggestedAssigneeBuilderBase(Assignable[] assignables, boolean includeQueues) {
    // With no permission, addUser applies no permission check.
    _toBeAssigned = assignables;
    _permission = null;
    _includeQueues = includeQueues;
  }

  @Override
  public Assignee[] getSuggestedAssignees() {
    final List<Assignee> list = new ArrayList<Assignee>();

    // A null or empty assignables array yields an empty result, and the subclass rule is never
    // called, so subclasses may assume at least one assignable.
    if (_toBeAssigned != null && _toBeAssigned.length > 0) {
      // A fresh set per call keeps duplicate tracking local to one call, so repeated calls rebuild
      // the whole list.
      Set alreadyAdded = new HashSet();
      addSuggestedAssignees(list, alreadyAdded);
    }

    return list.toArray(new Assignee[list.size()]);
  }

  /**
   * The methods that implements the assignee selection rules.
   * Note that this method is abstract to force subclass definition.
   *
   * @param list  the list to which Assignees should be added
   * @param alreadyAdded a set of all items that have already been added.  Newly added assignees should
   * be added to this automatically by using the addAssignee method to guarantee distinctness.
   */
  protected abstract void addSuggestedAssignees(List list, Set alreadyAdded) ;

  /**
   * @return getToBeAssigned the list of Assignable objects to be assigned
   */
  protected Assignable[] getToBeAssigned() {
    return _toBeAssigned;
  }

  /**
   * This method uses an internal cache to minimize the number of times the current
   * user's group list must be obtained.
   *
   * @return the groups the current user belongs to
   */
  protected Group[] getCurrentUserMemberGroups() {
    // The groups are fetched once per builder and then reused, so membership changes after the
    // first call are not seen by this instance.
    if (_currentUserMemberGroups == null) {
      _currentUserMemberGroups = InternalMethods.asUserInternal(PLDependencies.getCommonDependencies().getCurrentUser()).getMemberGroups();
    }
    return _currentUserMemberGroups;
  }

  /**
   * @return the Group to which all of the Assignables (if any) belong to,
   * or null if there are zero Assignables or if all don't belong to the same Group.
   */
  protected Group getAssignablesGroup() {
    // The first assignable's group is the candidate, and the loop clears it at the first mismatch;
    // e.g. items in groups A, A, B give null.
    Group group = _toBeAssigned != null && _toBeAssigned.length > 0 ? _toBeAssigned[0].getAssignedGroup() : null;
    for (int i = 0; group != null && i < _toBeAssigned.length; i++) {
      Assignable assignableBean = ( _toBeAssigned[i] );
        // Groups are compared by ID key, and the first item is compared with itself.
        if (!group.getID().equals(InternalMethods.asAssignableInternal(assignableBean).getAssignedGroupID())) {
        group = null;
      }
    }
    return group;
  }

  /**
   * Adds an auto-assign pseudo-assignee to the list of assignees.
   *
   * @param list  the list to which Assignees should be added
   * @param alreadyAdded a set of all items that have already been added.  Newly added assignees should
   * be added to this automatically by using this method to guarantee distinctness.
   */
  protected void addAutoAssign(List list, Set alreadyAdded) {
    addAssignee(AutoAssignAssignee.INSTANCE, list, alreadyAdded);
  }

  /**
   * Adds the logged-in user as an assignee.  There are a couple cases to consider here.  First,
   * where an Assignable's group and the user's group match exactly.  In this case, the user
   * is added as an assignee.  The other case is when one or more Assignables belong to a group
   * the user does not belong to.  In that case, the user is added for each group he is a member of.
   * In other words, if I belong to groups A, B, and C, and I have 2 work items (one from Group A and
   * one from Group B), I should appear twice.  Once as a member of Group A and once as a member of
   * Group B.
   *
   * @param list  the list to which Assignees should be added
   * @param alreadyAdded a set of all items that have already been added.  Newly added assignees should
   * be added to this automatically by using this method to guarantee distinctness.
   */
  protected void addLoggedInUser(List list, Set alreadyAdded) {
    final User currentUser = PLDependencies.getCommonDependencies().getCurrentUser();

    final Group[] memberGroups = getCurrentUserMemberGroups();
    final Map<Key, Group> groupIdToGroup = new HashMap<Key, Group>(memberGroups.length);
    for (Group memberGroup : memberGroups) {
      groupIdToGroup.put(memberGroup.getID(), memberGroup);
    }

    // Requires a non-null _toBeAssigned; this method does not check for it.
    for (Assignable assignable : _toBeAssigned) {
      final Key groupId = InternalMethods.asAssignableInternal(assignable).getAssignedGroupID();
      // only add the current user if we belong to the group the Assignable we're looking at
      if (groupIdToGroup.containsKey(groupId)) {
        addUser(currentUser, groupIdToGroup.get(groupId), list, alreadyAdded);
        // Removing the ID after the first match adds the user once per matching group, even when
        // many assignables share that group.
        groupIdToGroup.remove(groupId);
      }
    }

    // if none of the Assignbles have the same Group as the current User, add the current user
    if (groupIdToGroup.size() == memberGroups.length) {
      for (final Group memberGroup : memberGroups) {
        addUser(currentUser, memberGroup, list, alreadyAdded);
      }
    }

  }

  /**
   * Adds the supervisor of the common group of all assignables (if any) to the list of assignees.
   *
   * @param list  the list to which Assignees should be added
   * @param alreadyAdded a set of all items that have already been added.  Newly added assignees should
   * be added to this automatically by using the addAssignee method to guarantee distinctness.
   */
  protected void addGroupSupervisor(List list, Set alreadyAdded) {
    final Group group = getAssignablesGroup();
    // Nothing is added when the assignables span several groups or the common group has no
    // supervisor.
    if (group != null && group.getSupervisor() != null) {
      addUser(group.getSupervisor(), group, list, alreadyAdded);
    }
  }

  /**
   * Adds any queues to the list that the current user is a member of.
   *
   * @param list  the list to which Assignees should be added
   * @param alreadyAdded a set of all items that have already been added.  Newly added assignees should
   * be added to this automatically by using the addAssignee method to guarantee distinctness.
   */
  protected void addQueues(List list, Set alreadyAdded) {
    final Key currentUserId = PLDependencies.getCommonDependencies().getCurrentUserID();
    // Only parent queue IDs visible to the current user are taken, and their beans are loaded in
    // one call.
    final Set<Key> queueIds = PLDependencies.getVisibleAssignableQueueCache().getVisibleParentQueueIdsForUser(currentUserId);
    final List queues = PLDependencies.getCommonDependencies().getEntitySource().loadBeans(new KeyList(AssignableQueue.TYPE.get(), queueIds));
    final int n = queues.size();
    for (int i = 0; i < n; i++) {
      addAssignee((AssignableQueue) queues.get(i), list, alreadyAdded);
    }
  }

  /**
   * Adds all members of the Group to which all Assignables belong.
   *
   * @param list  the list to which Assignees should be added
   * @param alreadyAdded a set of all items that have already been added.  Newly added assignees should
   * be added to this automatically by using the addAssignee method to guarantee distinctness.
   */
  protected void addGroupMembers(List list, Set alreadyAdded) {
    final Group group = getAssignablesGroup();
    if (group != null) {
      // Nothing is added when the assignables span several groups.
      final GroupUser[] groupUsers = group.getMembers();
      for (GroupUser groupUser : groupUsers) {
        addUser(groupUser.getUser(), group, list, alreadyAdded);
      }
    }
  }

  /**
   * Adds a user to the assignee but only if it hasn't been added yet,
   * or if it's a valid user at all.
   *
   * @param user an user within a group
   * @param group a group
   * @param list  the list to which Assignees should be added
   * @param alreadyAdded a set of all items that have already been added.  Newly added assignees should
   * be added to this automatically by using the addAssignee method to guarantee distinctness.
   */
  protected void addUser(User user, Group group, List list, Set alreadyAdded) {
    addUser(user, group, list, alreadyAdded, new DisplayKey("Java.Assign.UserInGroupDisplay"));
  }

  protected void addUser(User user, Group group, List list, Set alreadyAdded, final DisplayKey displayKey) {
    // This skips null or temporary users and groups. It also skips users whose credential is not
    // active; a null active flag counts as inactive. When a permission was given, users lacking it
    // are skipped as well.
    if (user != null && !InternalMethods.asUserInternal(user).isTemporary() &&
        group != null && !InternalMethods.asGroupInternal(group).isTemporary() &&
        Boolean.TRUE.equals(user.getCredential().isActive()) && (_permission == null || _permission.hasPermission(user, null))) {
      final UserAssignee destination = new UserAssignee(group, user, displayKey);
      addAssignee(destination, list, alreadyAdded);
    }
  }

  /**
   * Adds and reloads the assignee if it hasn't been added yet.
   *
   * @param assignee an assignee instance
   * @param list  the list to which Assignees should be added
   * @param alreadyAdded a set of all items that have already been added.  Newly added assignees should
   * be added to this automatically by using this method to guarantee distinctness.
   */
  protected void addAssignee(Assignee assignee, List list, Set alreadyAdded) {
    // The lookup uses the assignee as passed, but the reloaded one is stored, so duplicates are
    // caught only if equals holds across the reload.
    if (!alreadyAdded.contains(assignee)) {
      Assignee reloaded = (Assignee) reload(assignee);
      list.add(reloaded);
      alreadyAdded.add(reloaded);
    }
  }

  @Override
  public boolean getIncludeQueues() {
    return _includeQueues;
  }

  /**
   * Non-bean assignees such as the auto-assign instance, and temporary beans, are returned
   * unchanged. Only stored beans are looked up again by ID.
   */
  private Object reload(Object object) {
    Object result = object;
    if (object instanceof KeyableBean) {
      KeyableBean bean = (KeyableBean) object;
      if (!InternalMethods.asKeyableBeanInternal(bean).isTemporary()) {
        result = PLDependencies.getCommonDependencies().getEntitySource().loadBean(bean.getID());
      }
    }
    return result;
  }
}
