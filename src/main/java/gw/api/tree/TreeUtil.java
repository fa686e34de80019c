package gw.api.tree;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.collections.ComparatorUtils;
import org.apache.commons.lang.ObjectUtils;

/**
 * Utility methods which perform common manipulations on trees. All methods treat a node as the root of a tree;
 * that is, they are not filtered to only operate on breadth-first, depth-first, preorder or postorder tree traversal.
 * Note that no protective copying, deep or otherwise, of any TreeNode is performed.
 */
@PublishInGosu
public class TreeUtil {

  /**
   * Inner nodes sort before leaves; two nodes of the same kind fall back to BASIC_NODE_COMPARATOR.
   * Calling isLeaf may trigger lazy loading.
   */
  public static final Comparator<TreeNode> INNER_NODE_COMPARATOR = new Comparator<TreeNode>() {
    public int compare(TreeNode p, TreeNode q) {
      if (!p.isLeaf() && q.isLeaf()) {
        return -1;
      } else if (p.isLeaf() && !q.isLeaf()) {
        return 1;
      } else {
        // BASIC_NODE_COMPARATOR is declared below but only read when compare runs, after class
        // initialization, so the order of the two fields does not matter.
        return BASIC_NODE_COMPARATOR.compare(p, q);
      }
    }
  };

  public static final Comparator<TreeNode> BASIC_NODE_COMPARATOR = new Comparator<TreeNode>() {
    public int compare(TreeNode p, TreeNode q) {
      // Null data is not an instance of Comparable, so any null takes the string branch, where
      // null sorts first. Both data values must be comparable with each other, for example two
      // Integers.
      if (p.getData() instanceof Comparable && q.getData() instanceof Comparable) {
        return ComparatorUtils.<Comparable>nullLowComparator(null).compare((Comparable) p.getData(), (Comparable) q.getData());
      } else {
        // Integers 9 and 10 sort 9 first above, but if either node's data is not Comparable, both
        // go through toString and "10" sorts before "9".
        return ComparatorUtils.nullLowComparator(null).compare(p.getData() == null ? null : p.getData().toString(), q.getData() == null ? null : q.getData().toString());
      }
    }
  };


  /**
   * Sorts all nodes in the given tree, with inner nodes appearing first, sorted alphabetically, followed by
   * leaf nodes, sorted alphabetically.
   *
   * @return the tree (essentially the same tree).
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static TreeNode sortInnerNodesAtTop(TreeNode node) {
    return sort(node, INNER_NODE_COMPARATOR);
  }

  /**
   * Sorts all nodes in the given tree alphabetically, regardless of whether they are leaf or inner nodes.
   *
   * @return the tree (essentially the same tree).
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static TreeNode sortAlphabetically(TreeNode node) {
    return sort(node, BASIC_NODE_COMPARATOR);
  }

  /**
   * Sorts the entire tree using the given comparator. Note that nodes will actually be re-arranged, so it
   * is not necessary to retain the TreeNode you pass in in order for the modifications to take place.
   *
   * @param startNode the node to begin the tree at.
   * @param cmp       the comparator to sort the children with.
   * @return the tree (essentially the same tree).
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static TreeNode sort(TreeNode startNode, Comparator<TreeNode> cmp) {
    // Sorts the list returned by getChildren in place, so that list must be modifiable. Every node
    // in the tree is visited, which loads all lazy children.
    Collections.sort(startNode.getChildren(), cmp);
    for (TreeNode child : startNode.getChildren()) {
      sort(child, cmp);
    }
    return startNode;
  }

  /**
   * Finds the (first) node in the tree with the given data element.
   *
   * @param startNode the node to begin searching the tree at.
   * @param data      the data you're looking for.
   * @return the TreeNode that the node was found in, or <code>null</code> if it was not found.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static TreeNode findNode(TreeNode startNode, Object data) {
    // ObjectUtils.equals matches null to null, so searching for null returns the first node
    // without data.
    if (ObjectUtils.equals(startNode.getData(), data)) {
      return startNode;
    }
    // Depth-first preorder: a parent is tested before its children, and earlier children before
    // later ones.
    for (TreeNode child : startNode.getChildren()) {
      TreeNode node = findNode(child, data);
      if (node != null) {
        return node;
      }
    }
    return null;
  }

  /**
   * Gets a list of Objects that comprise the data elements of all nodes in the given tree.
   *
   * @param tree the root of the tree.
   * @return a List of objects representing the tree.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static List<Object> getTreeData(TreeNode tree) {
    List<Object> list = new ArrayList<Object>();
    visitNode(tree, list);
    return list;
  }

  private static void visitNode(TreeNode node, List<Object> list) {
    // Preorder, one entry per node, including null data and repeated values.
    list.add(node.getData());
    for (TreeNode child : node.getChildren()) {
      visitNode(child, list);
    }
  }

  private TreeUtil() {
  }
}
