package gw.api.tree;

import entity.KeyableBean;

import java.util.List;

/**
 * A node of a tree. The tree node is a wrapper around your model data that provides access to the
 * children of that data.
 * <p>
 * Implementations include:
 * <ul>
 * <li>{@link LazyLoadingTreeNode}: children are lazy-loaded from a list of child model data.
 * <li>{@link QueryLazyLoadingTreeNode}: children are lazy-loaded from a {@link gw.api.database.IQueryResult} of child model data.
 * </ul>
 */
public interface TreeNode {
  /**
   * @return the original data object associated with this TreeNode
   */
  Object getData();

  /**
   * @return the number of children for this tree node.
   */
  int getNumChildren();

  /**
   * @return true if this node is considered a leaf in a tree
   */
  boolean isLeaf();

  /**
   * @return the list of child nodes for this node.
   */
  List<? extends TreeNode> getChildren();

  /**
   * @return the child node at the given index
   */
  TreeNode getChild(int index);

  void toggle();

  boolean isExpanded();

  /**
   * This will set the data that the node represents.
   *
   * @param data The data object you want to set for this node.
   */
  void setData(Object data);

  /**
   * A key to identify this node in the tree
   */
  default String getDataKey() {
    Object nodeData = getData();
    // Data that is not a KeyableBean falls back to its string form, and null data gives the key
    // "null".
    if (nodeData instanceof KeyableBean) {
      KeyableBean keyableBean = (KeyableBean)nodeData;
      // The type is appended so beans of different types that share a public ID get different
      // keys. There is no separator between the two parts.
      return keyableBean.getPublicID() + keyableBean.getIntrinsicType();
    } else {
      //we can't guarantee uniqueness, but this is the best we could do without knowing more about the nodeData
      return nodeData + "";
    }
  }
}
