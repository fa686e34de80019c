/*
 * Lazily built tree node for one organization. Its children are, in order, the root group's
 * subgroups, the root group's direct users, and a synthetic group of unassigned users when there
 * are any. getGroupContents builds that list. loadChildren hands it to AdminTreeNodeFactory, with
 * this node as parent, to turn it into child nodes. A node whose data is not an organization has
 * no children.
 */
package gw.api.admin;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.GroupUser;
import com.elnovio.pl.domain.community.OrganizationBase;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.domain.community.impl.UserComparator;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.util.TwoPassSorter;

import gw.api.database.IQueryBeanResult;
import gw.api.tree.AbstractLazyLoadingTreeNode;
import gw.api.tree.TreeNode;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.ObjectUtils;

public class OrganizationTreeNode extends AbstractLazyLoadingTreeNode {
    private OrganizationBase _organization;

    public static OrganizationTreeNode createNode(OrganizationBase organization) {
      // A null organization falls back to the organization of the current user. The node starts
      // expanded.
      if (organization == null) {
        UserBase user = PLDependencies.getCommonDependencies().getCurrentUser();
        organization = PLDependencies.getOrganizationFinder().findByUser(user);
      }
      return new OrganizationTreeNode(organization, true);
    }

    @Scriptable( ScriptabilityModifier.ALL )
    OrganizationTreeNode(Object data, boolean expanded) {
      super(data, expanded);
      // For other data types _organization stays null, which getNumChildren and loadChildren treat
      // as empty.
      if (data instanceof OrganizationBase) {
        _organization = (OrganizationBase) data;
      }
    }

    @Override
    public int getNumChildren() {
      // Rebuilds the full contents list, including the finder and cache lookups, on every call
      // just to count it.
      return _organization == null ? 0 : getGroupContents().size();
    }

  /**
   * Requires a non-null _organization; both callers check for that first.
   */
  protected List getGroupContents() {
    List groupContents = new ArrayList();
    GroupBase rootGroup = _organization.getRootGroup();
    
    IQueryBeanResult subGroups = PLDependencies.getGroupFinder().findByParentId(rootGroup.getId());
    for (Iterator iterator = subGroups.iterator(); iterator.hasNext();) {
      GroupBase subgroup = (GroupBase)iterator.next();
      groupContents.add( subgroup );
    }

    for (GroupUser groupUser : rootGroup.getUsers()) {
      UserBase user = groupUser.getUser();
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

   protected UnassignedUsersGroup getUnassignedUsers() {
     List<UserBase> users = findUnassignedUsers();
     // Sorting is skipped for an empty list. An empty list yields null, so no empty
     // unassigned-users node is added.
     if (users.size() > 0) {
       TwoPassSorter.sort(users, new UserComparator());
     }
     return users.isEmpty() ? null : new UnassignedUsersGroup(users);
   }

    public List<UserBase> findUnassignedUsers() {
      GroupBase group = _organization.getRootGroup();
      //noinspection unchecked
      List<Key> userKeys = PLDependencies.getUnassignedUsersCache().getUnassignedUsers();
      // Loads the cached user keys into the root group's bundle. Only users of this node's
      // organization are kept; the comparison is null-safe.
      List users = group.getBundle().loadBeans(userKeys);
      List<UserBase> filtered = new LinkedList<UserBase>();
      for (Object item : users) {
        UserBase user = (UserBase) item;
        if (shouldAddUnassignedUser(user)) {
          filtered.add(user);
        }
      }
      return filtered;
    }

    protected boolean shouldAddUnassignedUser(UserBase user) {
       return shouldAddUser(user)
         && ObjectUtils.equals(_organization, user.getOrganization());
    }

   protected boolean shouldAddUser(UserBase user) {
     // Every user passes here. Subclasses can override this to filter both the root group's users
     // and the unassigned users.
     return true;
   }

  @Override
  protected List<TreeNode> loadChildren() {
      if (_organization == null) {
        return Collections.emptyList();
      }
      return AdminTreeNodeFactory.createNodes(getGroupContents(), this);
    }
}
