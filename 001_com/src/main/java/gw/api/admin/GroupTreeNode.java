/*
 * Builds the admin tree nodes for a group. Children appear in a fixed order: the subgroups, then
 * the group's users sorted by GroupUserComparator, then one optional node for unassigned users.
 * When an OrganizationTreeNode is attached, its shouldAddUser decides which users appear, and
 * unassigned users appear only under such a tree. Without one, every group user is shown and no
 * unassigned node is ever made. AdminTreeNodeFactory turns the subgroups, users and unassigned
 * group into the child nodes.
 */
package gw.api.admin;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.GroupUser;
import com.elnovio.pl.domain.community.OrganizationBase;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.domain.community.impl.GroupUserComparator;
import com.elnovio.pl.domain.community.impl.UserComparator;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.util.TwoPassSorter;

import gw.api.database.IQueryBeanResult;
import gw.api.tree.AbstractLazyLoadingTreeNode;
import gw.api.tree.TreeNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.ObjectUtils;

/**
 * Lazily loaded tree node for a group, its subgroups and its users.
 */
public class GroupTreeNode
    extends AbstractLazyLoadingTreeNode
{

  /**
   * Never reassigned after construction; every query for subgroups, users and the organization
   * starts from it.
   */
  protected GroupBase _group;

    /**
     * Used to tell which users in a group should be shown.
     */
    protected OrganizationTreeNode _orgTree;

  /**
   * Nodes made with this constructor start collapsed and share the parent's organization tree.
   */
  GroupTreeNode( GroupBase group, OrganizationTreeNode orgTree )
  {
      this(group, orgTree, false);
  }

    /**
     * Public constructor with no organization tree, so every user in the group is shown and the
     * node never gets an unassigned-users child.
     */
    public GroupTreeNode( GroupBase group, boolean expanded )
    {
        this(group,null, expanded);
    }

    GroupTreeNode( GroupBase group, OrganizationTreeNode orgTree, boolean expanded )
    {
        super( group, expanded );
        _group = group;
        _orgTree = orgTree;
    }

    /**
     * Queries subgroups by this group's id on each call; the result is a new list each time.
     */
    public List<GroupBase> getSubgroups()
    {
        List<GroupBase> subgroups = new ArrayList<GroupBase>();
        IQueryBeanResult subGroups = PLDependencies.getGroupFinder().findByParentId( _group.getId() );
        Iterator iterator = subGroups.iterator();
        while ( iterator.hasNext() ) {
            GroupBase subgroup = ( GroupBase )iterator.next();
            subgroups.add( subgroup );
        }
        return subgroups;
    }

    /**
     * The GroupUser array is sorted before the filter runs, so the users keep the comparator's
     * order. With no organization tree every user is kept.
     */
    public List<UserBase> getUsers()
    {
        List<UserBase> users = new ArrayList<UserBase>();
        GroupUser[] groupUsers = _group.getUsers();

        List<GroupUser> groupUserList = Arrays.asList( groupUsers );
        TwoPassSorter.sort( groupUserList, new GroupUserComparator() );

        for ( GroupUser groupUser : groupUserList ) {
            UserBase user = groupUser.getUser();
            if((_orgTree == null) || _orgTree.shouldAddUser(user))
                users.add( user );

        }

        return users;
    }

    /**
     * Returns null instead of an empty group, so callers can add a node only when there is at
     * least one user to show.
     */
    protected UnassignedUsersGroup getUnassignedUsers()
    {
        List<UserBase> users = findUnassignedUsers();
        if( users.size()>0 ) {
            TwoPassSorter.sort(users, new UserComparator());
        }

        return users.isEmpty() ? null : new UnassignedUsersGroup(users);
    }


    /**
     * Loads the cached keys through this group's bundle, then keeps only the users that
     * shouldAddUnassignedUser accepts for this group's organization. The result is always empty
     * when there is no organization tree.
     */
    public List<UserBase> findUnassignedUsers()
    {
        List<Key> userKeys = PLDependencies.getUnassignedUsersCache().getUnassignedUsers();

        List users = _group.getBundle().loadBeans( userKeys );
        List<UserBase> filtered = new LinkedList<UserBase>();
        OrganizationBase organization = _group.getOrganization();
        for (Object obj : users)
        {
            UserBase user = (UserBase) obj;
            if (shouldAddUnassignedUser(organization, user)) {
                filtered.add(user);
            }
        }
        return filtered;
    }


    /**
     * Unassigned users are only added when there is an organization tree, the tree accepts the user
     * and the user belongs to the given organization.
     */
    protected boolean shouldAddUnassignedUser(OrganizationBase organization, UserBase user) {
        if(_orgTree != null) {
            return _orgTree.shouldAddUser(user) && ObjectUtils.equals(organization, user.getOrganization());
        }
        else {
            return false;
        }
    }

    /**
     * Builds the subgroup, user and unassigned lists from scratch on each call. For example, 2
     * subgroups, 3 visible users and any accepted unassigned users give 6.
     */
    public int getNumChildren()
    {
        UnassignedUsersGroup unassignedUsers = getUnassignedUsers();
        return getSubgroups().size() + getUsers().size() + (unassignedUsers == null ? 0 : 1);
    }

    /**
     * Subgroups come first, then users, then the unassigned group; the last node is added only
     * when getUnassignedUsers returns a non-null group.
     */
    @Override
    protected List<TreeNode> loadChildren()
    {
        List<TreeNode> nodes = AdminTreeNodeFactory.createNodes( getSubgroups(), _orgTree );
        nodes.addAll( AdminTreeNodeFactory.createNodes( getUsers(), _orgTree) );

        final UnassignedUsersGroup unassignedGroup = getUnassignedUsers();
        if( unassignedGroup != null )
        {
            nodes.add(AdminTreeNodeFactory.createNode(unassignedGroup, _orgTree));
        }

        return nodes;
    }

    public GroupBase getGroup() {
      return _group;
    }

}
