/*
 * Builds a lazily loaded admin tree node for an organization whose children are the root group's
 * direct subgroups, the root group's users that pass a filter, and, when any exist, one synthetic
 * node holding the organization's unassigned users. createNode falls back to the current user's
 * organization when given null. loadChildren turns the list from getGroupContents into nodes
 * through AdminTreeNodeFactory, and getNumChildren rebuilds that same list just to count it, so
 * counting repeats the database queries. shouldAddUser is the filter hook for users and accepts
 * everyone here.
 */
package gw.api.admin;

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
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.ObjectUtils;

public class OrganizationTreeNode extends AbstractLazyLoadingTreeNode {

  static public OrganizationTreeNode createNode(Organization organization) {
    if (organization == null) {
      User user = PLDependencies.getCommonDependencies().getCurrentUser();
      organization = PLDependencies.getOrganizationFinder().findByUser(user);
    }
    return new OrganizationTreeNode(organization, true);
  }

  private Organization _organization;

  /**
   * The data need not be an Organization; in that case _organization stays null and the node
   * reports and loads no children.
   */
  OrganizationTreeNode(Object data, boolean expanded) {
    super(data, expanded);
    if (data instanceof Organization) {
      _organization = (Organization) data;
    }
  }

  @Override
  public int getNumChildren() {
    return _organization == null ? 0 : getGroupContents().size();
  }

  /**
   * Children come in a fixed order: subgroups in query order, then root-group users, then the
   * unassigned-users group last. Requires a non-null _organization, which both callers check
   * first.
   */
  protected List getGroupContents() {
    List groupContents = new ArrayList();

    Group rootGroup = _organization.getRootGroup();
    IQueryBeanResult subGroups = PLDependencies.getGroupFinder().findByParentId(rootGroup.getID());
    Iterator iterator = subGroups.iterator();
    while (iterator.hasNext()) {
      Group subgroup = (Group) iterator.next();
      groupContents.add(subgroup);
    }

    for (GroupUser groupUser : rootGroup.getUsers()) {
      User user = groupUser.getUser();
      if (shouldAddUser(user)) {
        groupContents.add(user);
      }
    }

    UnassignedUsersGroup unassignedUsers = getUnassignedUsers();
    if (unassignedUsers != null) {
      groupContents.add(unassignedUsers);
    }

    return groupContents;
  }

  /**
   * Returns null instead of an empty group so that no empty unassigned node is shown; users are
   * sorted with UserComparator only when there is at least one.
   */
  protected UnassignedUsersGroup getUnassignedUsers() {
    List<User> users = findUnassignedUsers();
    if (users.size() > 0) {
      TwoPassSorter.sort(users, new UserComparator());
    }

    return users.isEmpty() ? null : new UnassignedUsersGroup(users);
  }

  public List<User> findUnassignedUsers() {
    Group group = _organization.getRootGroup();
    List<Key> userKeys = PLDependencies.getUnassignedUsersCache().getUnassignedUsers();
    // The cached keys are loaded into the root group's bundle, so the returned users share that
    // bundle.
    List users =  InternalMethods.asBundleInternal(group.getBundle()).loadBeans(userKeys);
    List<User> filtered = new LinkedList<User>();
    for (Object candidate : users) {
      User user = (User) candidate;
      if (shouldAddUnassignedUser(user)) {
        filtered.add(user);
      }
    }
    return filtered;
  }

  /**
   * The unassigned cache is not limited to this organization, so users are also matched on
   * organization; ObjectUtils.equals treats two nulls as equal.
   */
  protected boolean shouldAddUnassignedUser(User user) {
    return shouldAddUser(user)
           && ObjectUtils.equals(_organization, user.getOrganization());
  }

  protected boolean shouldAddUser(User user) {
    return true;
  }

  @Override
  protected List<TreeNode> loadChildren() {
    if (_organization == null) {
      return Collections.emptyList();
    } else {
      return AdminTreeNodeFactory.createNodes(getGroupContents(), this);
    }
  }
}
