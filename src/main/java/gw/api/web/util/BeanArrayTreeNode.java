/*
 * Lazily lists the elements of one array property of a bean as tree children. Bean elements become
 * collapsed, expandable BeanTreeNode children and any other element becomes a plain leaf.
 */
package gw.api.web.util;

import entity.KeyableBean;

import gw.api.tree.AbstractLazyLoadingTreeNode;
import gw.api.tree.SimpleTreeNode;
import gw.api.tree.TreeNode;
import gw.entity.IEntityPropertyInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BeanArrayTreeNode extends AbstractLazyLoadingTreeNode {
  private IEntityPropertyInfo _array;
  private KeyableBean _bean;

  public BeanArrayTreeNode(KeyableBean bean, IEntityPropertyInfo array) {
    super(false);
    _bean = bean;
    _array = array;
  }

  @Override
  public int getNumChildren() {
    return getElements().size();
  }

  /**
   * Reads the array from the bean on every call, so the count and children reflect the bean's
   * current value; the value must be an object array.
   */
  private List getElements() {
    return Arrays.asList((Object[]) _bean.getFieldValue(_array));
  }

  @Override
  protected List<TreeNode> loadChildren() {
    List<TreeNode> children = new ArrayList<TreeNode>();
    for (Object elt : getElements()) {
      if (elt instanceof KeyableBean) {
        children.add(new BeanTreeNode((KeyableBean) elt, false));
      } else {
        children.add(new SimpleTreeNode(elt));
      }
    }
    return children;
  }

  @Override
  public String toString() {
    // Label is the array property name with its current element count.
    return _array.getName() + " (" + getNumChildren() + " elements)";
  }
}
