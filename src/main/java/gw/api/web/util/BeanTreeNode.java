/*
 * Expands one bean into a lazily loaded subtree. Its first child is always a BeanFieldsTreeNode,
 * followed by one BeanArrayTreeNode per array property. Those nodes in turn create BeanTreeNodes
 * for referenced beans, so the whole object graph can be walked on demand. The optional field only
 * adds a label prefix when the bean was reached through a property.
 */
package gw.api.web.util;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;

import gw.api.tree.AbstractLazyLoadingTreeNode;
import gw.api.tree.TreeNode;
import gw.entity.IEntityPropertyInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BeanTreeNode extends AbstractLazyLoadingTreeNode {
  private KeyableBean _bean;
  /**
   * Null for nodes built without a field, in which case the label has no field prefix.
   */
  private IEntityPropertyInfo _field;

  public BeanTreeNode(KeyableBean data, boolean expanded) {
    super(expanded);
    _bean = data;
  }

  public BeanTreeNode(IEntityPropertyInfo field, KeyableBean data, boolean expanded) {
    this(data, expanded);
    _field = field;
  }

  @Override
  public int getNumChildren() {
    // Must match loadChildren: one fields node plus one per array property, e.g. a bean with two
    // arrays has 3 children.
    return 1 + getArrayProperties().size();
  }

  @Override
  protected List<TreeNode> loadChildren() {
    List<TreeNode> children = new ArrayList<TreeNode>();
    children.add(new BeanFieldsTreeNode(_bean));
    for (IEntityPropertyInfo array : getArrayProperties()) {
      children.add(new BeanArrayTreeNode(_bean, array));
    }
    return children;
  }

  /**
   * Applies the same property filter as BeanFieldsTreeNode but keeps only arrays, so each property
   * appears under exactly one child.
   */
  private List<IEntityPropInfoInternal> getArrayProperties() {
    List<IEntityPropInfoInternal> arrayProps = new ArrayList<IEntityPropInfoInternal>();
    Iterator<? extends IEntityPropertyInfo> it = _bean.getIntrinsicType().getEntityProperties();
    while (it.hasNext()) {
      IEntityPropertyInfo p = it.next();
      IEntityPropInfoInternal property = InternalMethods.asIEntityPropInfoInternal(p);
      if (property.isNonDenormColumnOrArrayOrLink() && property.isArray()) {
        arrayProps.add(property);
      }
    }
    return arrayProps;
  }

  public KeyableBean getBean() {
    return _bean;
  }

  @Override
  public String toString() {
    // Label joins the optional field name, the entity's relative type name, the bean's own string
    // form and its ID in brackets.
    return (_field == null ? "" : _field.getName() + ": ") + _bean.getIntrinsicType().getRelativeName() + " " + _bean.toString() + getObjectId(_bean);
  }

  /**
   * Appends " [Id: ...]" only for a KeyableBean and returns an empty string for any other value.
   */
  private String getObjectId(Object value) {
    StringBuilder sb = new StringBuilder();
    if (value instanceof KeyableBean) {
      KeyableBean bean = (KeyableBean) value;
      sb.append(" [Id: ").append(bean.getID());

      sb.append(']');
    }
    return sb.toString();
  }
}
