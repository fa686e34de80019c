/*
 * Builds a picker tree of groups that loads lazily. The root comes from an organization, or from
 * the current user when there is no organization, and each node queries its direct subgroups only
 * when it needs them. Each child is a collapsed GroupPickerTreeNode, so every expansion runs one
 * more query by parent id. A static check lets callers test a chosen group against the current
 * group before a parent is set.
 */
package gw.api.admin;

import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.OrganizationBase;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.database.IQueryBeanResult;
import gw.api.tree.AbstractLazyLoadingTreeNode;
import gw.api.tree.TreeNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Lazily loaded tree node for picking a group.
 */
public class GroupPickerTreeNode
    extends AbstractLazyLoadingTreeNode
{

  /**
   * A null organization falls back to the group finder's root group for the current user. The root
   * node always starts expanded, so its first level loads on first use.
   */
  public static GroupPickerTreeNode createNode( OrganizationBase org )
  {
    GroupBase rootGroup;
    if ( org == null ) {
      rootGroup = PLDependencies.getGroupFinder().findRootGroupForCurrentUser();
    }
    else {
      rootGroup = org.getRootGroup();
    }
    return new GroupPickerTreeNode( rootGroup, true );
  }

  private GroupBase _group;

  GroupPickerTreeNode( GroupBase data,
                       boolean expanded )
  {
    super( data, expanded );
    _group = data;
  }

  /**
   * Runs the subgroup query again on each call and does not reuse children that are already
   * loaded.
   */
  public int getNumChildren()
  {
    return getChildGroups().size();
  }

  @Override
  protected List<TreeNode> loadChildren()
  {
    ArrayList<TreeNode> childNodes = new ArrayList<TreeNode>();
    // Children start collapsed, so deeper levels are queried only when a user expands them.
    for ( GroupBase group : getChildGroups() ) {
      final GroupPickerTreeNode child = new GroupPickerTreeNode( group, false );
      childNodes.add( child );
    }
    return childNodes;
  }

  /**
   * Copies the finder's result into a list, casting each row to GroupBase; a row of another type
   * throws ClassCastException.
   */
  private List<GroupBase> getChildGroups()
  {
    List<GroupBase> children = new ArrayList<GroupBase>();
    IQueryBeanResult subGroups = PLDependencies.getGroupFinder().findByParentId( _group.getId() );
    Iterator iterator = subGroups.iterator();
    while ( iterator.hasNext() ) {
      GroupBase subgroup = ( GroupBase )iterator.next();
      children.add( subgroup );
    }

    return children;
  }

  /**
   * Returns true when there is no current group. Otherwise it needs two things: the ids must
   * differ, and currentGroup.isAncestor(pickedGroup) must be false. A false result tells the
   * caller to reject the pick.
   */
  public static boolean verifyNoCyclesCreated(GroupBase pickedGroup, GroupBase currentGroup)
  {
    return currentGroup == null
            || ((pickedGroup.getId() != currentGroup.getId())
             && !currentGroup.isAncestor(pickedGroup));
  }
}
