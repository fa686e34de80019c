/*
 * Tree node for one group, whose children are, in order, its subgroups, its member users, and at
 * most one UnassignedUsersGroup node. The unassigned node holds users from the group's
 * organization who are in no group. The optional OrganizationTreeNode filters users through
 * shouldAddUser. Without an org tree, every member is listed, and no unassigned node ever appears
 * because shouldAddUnassignedUser returns false. AdminTreeNodeFactory builds the child nodes and
 * passes them the same org tree. getNumChildren and loadChildren each rerun the subgroup query,
 * the member sort and the unassigned-user scan, so their counts come from separate reads.
 */
package gw.api.admin;

import com.elnovio.pl.domain.community.impl.GroupUserComparator;
import com.elnovio.pl.domain.community.impl.UserComparator;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.util.TwoPassSorter;

import entity.Group;
import entity.GroupUser;
import entity.Organization;
import entity.User;

import gw.api.database.IQueryBeanResult;
import gw.api.tree.AbstractLazyLoadingTreeNode;
import gw.api.tree.TreeNode;
import gw.pl.persistence.core.Key;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.ObjectUtils;

public class GroupTreeNode extends AbstractLazyLoadingTreeNode {

  protected Group _group;
  protected OrganizationTreeNode _orgTree;

  /**
   * Package-private form for nodes inside an organization tree; these nodes start unexpanded.
   */
  GroupTreeNode(Group group, OrganizationTreeNode orgTree) {
    this(group, orgTree, false);
  }

  /**
   * Public form with no org tree, so no filtering is applied and there is no unassigned-users
   * child.
   */
  public GroupTreeNode(Group group, boolean expand) {
    this(group, null, expand);
  }

  GroupTreeNode(Group group, OrganizationTreeNode orgTree, boolean expand) {
    super(group, expand);

    this._group = group;
    this._orgTree = orgTree;
  }

  public List<Group> getSubgroups() {
    List<Group> subgroups = new ArrayList<Group>();

    IQueryBeanResult subGroups = PLDependencies.getGroupFinder().findByParentId(_group.getID());

    Iterator iterator = subGroups.iterator();
    while (iterator.hasNext()) {
      Group subgroup = (Group) iterator.next();
      subgroups.add(subgroup);
    }
    return subgroups;
  }

  public List<User> getUsers() {
    List<User> users = new ArrayList<User>();
    GroupUser[] groupUsers = _group.getUsers();
    List<GroupUser> groupUserList = Arrays.asList(groupUsers);

    //sort in memory

    TwoPassSorter.sort(groupUserList, new GroupUserComparator());
    // Members are visited in the sorted order, so the returned users keep GroupUserComparator
    // order after filtering.
    for (GroupUser groupUser : groupUserList) {
      User user = groupUser.getUser();
      // A null org tree means no filter.
      if (_orgTree == null || _orgTree.shouldAddUser(user)) {
        users.add(user);
      }
    }
    return users;
  }

  // Gets a group of the users in this group's organization that are not in any group, or null if there are none.
  protected UnassignedUsersGroup getUnassignedUsers() {
    List<User> users = findUnassignedUsers();
    // Sorting is skipped for an empty list, which then yields null instead of an empty group.
    if (users.size() > 0) {
      TwoPassSorter.sort(users, new UserComparator());
    }
    return users.isEmpty() ? null : new UnassignedUsersGroup(users);
  }

  public List<User> findUnassignedUsers() {
    //get a list of unassigned users
    List<Key> userKeys = PLDependencies.getUnassignedUsersCache().getUnassignedUsers();
    // Cached keys of unassigned users are loaded as beans into this group's bundle, and these are
    // then cast to User below.
    List users = InternalMethods.asBundleInternal(_group.getBundle()).loadBeans(userKeys);

    List<User> filtered = new LinkedList<User>();
    Organization organization = _group.getOrganization();
    for (Object user1 : users) {
      User user = (User) user1;
      // Only users who pass the org tree filter and whose organization equals this group's are
      // kept. ObjectUtils.equals treats two null organizations as equal.
      if (shouldAddUnassignedUser(organization, user)) filtered.add(user);
    }
    return filtered;
  }

  protected boolean shouldAddUnassignedUser(Organization organization, User user) {
    if (_orgTree != null) {
      return _orgTree.shouldAddUser(user) && ObjectUtils.equals(organization, user.getOrganization());
    } else {
      return false;
    }
  }

  public int getNumChildren() {
    UnassignedUsersGroup unassignedUsers = getUnassignedUsers();
    // Counts one extra child only when an unassigned group exists. For example, 2 subgroups, 3
    // shown users and some unassigned users give 6.
    return getSubgroups().size() + getUsers().size() + (unassignedUsers == null ? 0 : 1);
  }

  protected List<TreeNode> loadChildren() {
    // The order of these additions fixes the display order: subgroups first, then users, then the
    // unassigned node.
    List<TreeNode> nodes = AdminTreeNodeFactory.createNodes(getSubgroups(), _orgTree);
    nodes.addAll(AdminTreeNodeFactory.createNodes(getUsers(), _orgTree));
    UnassignedUsersGroup unassignedUsers = getUnassignedUsers();
    if (unassignedUsers != null) {
      nodes.add(AdminTreeNodeFactory.createNode(unassignedUsers, _orgTree));
    }
    return nodes;
  }

  public Group getGroup() {
    return _group;
  }
}
