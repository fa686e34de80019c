/*
 * A lazily loaded tree node for one entity bean, and the point from which the bean browser tree
 * grows through BeanFieldsTreeNode and BeanArrayTreeNode. Its children are one Fields node
 * followed by one node per array property that is a data model column. getNumChildren reports that
 * count without loading the children. When the node is reached through a reference field, the
 * field is kept only for the label.
 */
package gw.api.web.util;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;

import gw.api.tree.AbstractLazyLoadingTreeNode;
import gw.api.tree.TreeNode;
import gw.entity.IEntityPropertyInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BeanTreeNode extends AbstractLazyLoadingTreeNode {
  private KeyableBean _bean;
  /**
   * Null when the node is built without a field; toString then leaves out the field prefix.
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

  /**
   * Counts children the same way loadChildren builds them. For example, a type with 2 array
   * columns gives 1 + 2 = 3.
   */
  public int getNumChildren() {
    return 1 + getArrayProperties().size();
  }

  protected List<TreeNode> loadChildren() {
    ArrayList<TreeNode> children = new ArrayList<TreeNode>();
    children.add( new BeanFieldsTreeNode(_bean) );
    for (IEntityPropInfoInternal array : getArrayProperties() ) {
      children.add( new BeanArrayTreeNode(_bean, array) );
    }
    return children;
  }

  private List<IEntityPropInfoInternal> getArrayProperties() {
    List<IEntityPropInfoInternal> arrayProps = new ArrayList<IEntityPropInfoInternal>();
    Iterator<IEntityPropInfoInternal> it = ((IEntityTypeInternal)_bean.getEntityIntrinsicType()).getEntityProperties();
    while (it.hasNext()) {
      IEntityPropInfoInternal property = it.next();
      if (property.isColumnInDMFile() && property.isArray()) {
        arrayProps.add( property );
      }
    }
    return arrayProps;
  }

  public KeyableBean getBean() {
    return _bean;
  }

  public String toString() {
    // Builds a label such as "field: TypeName beanText [Id: 42]", with the field prefix only when
    // a field was given.
    return (_field == null ? "" : _field.getName() + ": ") + _bean.getEntityIntrinsicType().getRelativeName() + " " + _bean.toString() + getObjectId(_bean);
  }

  private String getObjectId(Object value) {
    // Appends the id only for beans; any other value yields an empty string.
    StringBuffer sb = new StringBuffer();
    if (value instanceof KeyableBean) {
      KeyableBean bean = (KeyableBean) value;
      sb.append(" [Id: ").append(bean.getId());
        sb.append(']');
    }
    return sb.toString();
  }

}
