/*
 * Lazily lists a bean's non-array properties under a node labeled "Fields". Values that are beans
 * become collapsed BeanTreeNodes labeled with the field name, and all other values become "name:
 * value" leaves.
 */
package gw.api.web.util;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;

import gw.api.tree.AbstractLazyLoadingTreeNode;
import gw.api.tree.SimpleTreeNode;
import gw.api.tree.TreeNode;
import gw.entity.IEntityPropertyInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BeanFieldsTreeNode extends AbstractLazyLoadingTreeNode {
  private KeyableBean _bean;

  public BeanFieldsTreeNode(KeyableBean bean) {
    super(false);
    _bean = bean;
  }

  @Override
  public int getNumChildren() {
    return getFields().size();
  }

  /**
   * Keeps properties that are non-denormalized columns, arrays or links, minus arrays, which
   * BeanTreeNode shows as separate nodes; recomputed on every call.
   */
  private List<IEntityPropInfoInternal> getFields() {
    List<IEntityPropInfoInternal> fields = new ArrayList<IEntityPropInfoInternal>();
    Iterator<? extends IEntityPropertyInfo> it = _bean.getIntrinsicType().getEntityProperties();
    while (it.hasNext()) {
      IEntityPropertyInfo p = it.next();
      IEntityPropInfoInternal property = InternalMethods.asIEntityPropInfoInternal(p);
      if (property.isNonDenormColumnOrArrayOrLink() && !property.isArray()) {
        fields.add(property);
      }
    }
    return fields;
  }

  @Override
  protected List<TreeNode> loadChildren() {
    List<TreeNode> children = new ArrayList<TreeNode>();
    for (IEntityPropertyInfo field : getFields()) {
      // Reads the raw stored value through the internal bean view; a null value shows as "name:
      // null" through string concatenation.
      Object value = InternalMethods.asKeyableBeanInternal(_bean).getRawFieldValue(field);
      if (value instanceof KeyableBean) {
        children.add(new BeanTreeNode(field, (KeyableBean) value, false));
      } else {
        children.add(new SimpleTreeNode(field.getName() + ": " + value));
      }
    }
    return children;
  }

  @Override
  public String toString() {
    return "Fields";
  }
}
