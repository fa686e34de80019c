/*
 * Turns admin data objects into tree nodes for an organization tree. createNodes passes each list
 * element to createNode and keeps only non-null results, so elements of unrecognized types are
 * silently dropped.
 */
package gw.api.admin;

import entity.Group;
import entity.Organization;
import entity.User;

import gw.api.tree.SimpleTreeNode;
import gw.api.tree.TreeNode;

import java.util.ArrayList;
import java.util.List;

public class AdminTreeNodeFactory
{
  static List<TreeNode> createNodes(List data, OrganizationTreeNode orgTree)
  {
    List<TreeNode> nodes = new ArrayList<TreeNode>();
    for (Object o : data)
    {
      TreeNode node = createNode(o, orgTree);
      if (node != null)
        nodes.add(node);
    }
    return nodes;
  }

  static TreeNode createNode(Object o, OrganizationTreeNode orgTree)
  {
    if (o instanceof Organization)
    {
      // Organization nodes are built from the element alone with a false flag; only group and
      // unassigned-users nodes receive the shared orgTree.
      return new OrganizationTreeNode(o, false);
    }
    if (o instanceof Group)
      return new GroupTreeNode((Group) o, orgTree);
    if (o instanceof User)
      return new SimpleTreeNode(o);
    if (o instanceof UnassignedUsersGroup)
      return new UnassignedUsersGroupNode((UnassignedUsersGroup) o, orgTree);

    return null;
  }
}
