/*
 * Wraps an UnassignedUsersGroup as a lazily loaded tree node. The child count is read straight
 * from the group's user list, while the child nodes are built only when loadChildren runs, through
 * AdminTreeNodeFactory with the organization tree passed along.
 */
package gw.api.admin;

import gw.api.tree.AbstractLazyLoadingTreeNode;
import gw.api.tree.TreeNode;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.List;

class UnassignedUsersGroupNode extends AbstractLazyLoadingTreeNode
{
  private UnassignedUsersGroup _group;
  private OrganizationTreeNode _orgTree;

  @Scriptable(ScriptabilityModifier.ALL)
  public UnassignedUsersGroupNode(UnassignedUsersGroup data, OrganizationTreeNode orgTree)
  {
    super(data);
    _group = data;
    _orgTree = orgTree;
  }

  public int getNumChildren()
  {
    // Counts the users without building any nodes; it agrees with loadChildren only while the
    // shared list stays unchanged.
    return _group.getUsers().size();
  }

  protected List<TreeNode> loadChildren()
  {
    return AdminTreeNodeFactory.createNodes(_group.getUsers(), _orgTree);
  }

}
