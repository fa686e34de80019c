package gw.api.admin;

import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.OrganizationBase;
import com.elnovio.pl.domain.community.UserBase;

import gw.api.tree.SimpleTreeNode;
import gw.api.tree.TreeNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Factory to transform organization-related community objects (e.g., users)
 * into nodes that can be used in the admin tree.
 */
public class AdminTreeNodeFactory {

  /**
   * Creates a list of {@link TreeNode}s from a list of objects.
   *
   * @param data    the list of objects
   * @param orgTree the organization node passed to group and unassigned-users nodes
   * @return the list of tree nodes
   */
  static List<TreeNode> createNodes(List data, OrganizationTreeNode orgTree) {
    List<TreeNode> nodes = new ArrayList<TreeNode>();

    for (Object o : data) {
      TreeNode node = createNode(o, orgTree);
      // Unrecognized objects are dropped rather than stored as null, so the result keeps the order
      // of data but may be shorter.
      if (node != null)
        nodes.add(node);
    }

    return nodes;
  }

  /**
   * Creates a single {@link TreeNode} from an object.
   *
   * @param o       the object
   * @param orgTree the organization node passed to group and unassigned-users nodes
   * @return the tree node, or null if the type is not recognized
   */
  static TreeNode createNode(Object o, OrganizationTreeNode orgTree) {
    // The first matching instanceof wins. Only organization nodes are built without orgTree.
    if (o instanceof OrganizationBase)
      return new OrganizationTreeNode(o, false);
    else if (o instanceof GroupBase)
      return new GroupTreeNode((GroupBase) o, orgTree);
    else if (o instanceof UserBase)
      return new SimpleTreeNode(o);
    else if (o instanceof UnassignedUsersGroup)
      return new UnassignedUsersGroupNode((UnassignedUsersGroup) o, orgTree);

    // Unrecognized node type
    return null;
  }

}
