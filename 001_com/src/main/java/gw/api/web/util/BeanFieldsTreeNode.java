/*
 * A lazily loaded tree node that lists the fields of an entity bean that are data model columns
 * and not arrays. A field holding a bean becomes a BeanTreeNode child labelled with the field
 * name. Any other value becomes a leaf with the text "name: value". BeanTreeNode adds this node as
 * its first child, under the label Fields.
 */
package gw.api.web.util;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;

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

  public int getNumChildren() {
    return getFields().size();
  }

  /**
   * Walks all entity properties of the bean's type on each call and keeps the columns that are not
   * arrays. BeanTreeNode keeps the array columns with the same filter reversed.
   */
  private List<IEntityPropInfoInternal> getFields() {
    List<IEntityPropInfoInternal> fields = new ArrayList<IEntityPropInfoInternal>();
    Iterator<IEntityPropInfoInternal> it = ((IEntityTypeInternal)_bean.getEntityIntrinsicType()).getEntityProperties();
    while (it.hasNext()) {
      IEntityPropInfoInternal property = it.next();
      if (property.isColumnInDMFile() && !property.isArray()) {
        fields.add( property );
      }
    }
    return fields;
  }

  protected List<TreeNode> loadChildren() {
    ArrayList<TreeNode> children = new ArrayList<TreeNode>();
    for (IEntityPropertyInfo field : getFields()) {
      Object value = _bean.getFieldValue(field);
      if (value instanceof KeyableBean) {
        children.add( new BeanTreeNode(field, (KeyableBean)value, false) );
      } else {
        // String concatenation renders a null value as "null", giving for example "name: null".
        children.add( new SimpleTreeNode(field.getName() + ": " + value) );
      }
    }
    return children;
  }

  public String toString() {
    return "Fields";
  }
}
