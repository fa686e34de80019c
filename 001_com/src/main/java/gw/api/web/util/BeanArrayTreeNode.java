/*
 * A lazily loaded tree node that lists the elements of one array-valued property of an entity
 * bean. Elements that are beans become BeanTreeNode children, which can be expanded further. Any
 * other value becomes a SimpleTreeNode leaf.
 */
package gw.api.web.util;

import com.elnovio.commons.entity.KeyableBean;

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

  public int getNumChildren() {
    return getElements().size();
  }

  /**
   * Reads the property value afresh on each call, so the count and the children follow the bean's
   * current array.
   */
  private List getElements() {
    return Arrays.asList((Object[])_bean.getFieldValue(_array));
  }

  protected List<TreeNode> loadChildren() {
    ArrayList<TreeNode> children = new ArrayList<TreeNode>();
    for (Object elt : getElements()) {
      if (elt instanceof KeyableBean) {
        children.add( new BeanTreeNode((KeyableBean)elt, false) );
      } else {
        children.add( new SimpleTreeNode(elt) );
      }
    }
    return children;
  }

  public String toString() {
    // Produces a label such as "items (3 elements)" from the property name and the element count.
    return _array.getName() + " (" + getNumChildren() + " elements)";
  }
}
