/*
 * Describes a computed column of a view entity whose query path wraps a SQL function instead of a
 * plain column path. The function is built from the node's expression and from each of the node's
 * paths, resolved against the view's primary type. When the node names no function, an expression
 * function is used, and a primary path, if present, is attached as its main bean path. Otherwise
 * the named function is created through SQLFunction.createSQLFunction. This runs from the parent
 * constructor, so the path is fixed when the object is built.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.metadata.schema.dm2.ComputedColumnNode;
import com.elnovio.commons.system.database.ExpressionSQLFunction;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.commons.system.database.SQLFunction;

import java.util.ArrayList;
import java.util.List;

class ViewEntityComputedColumnPropertyInfo extends ViewEntityColumnPropertyInfo implements IViewEntityColumnPropInfoInternal
{
  public ViewEntityComputedColumnPropertyInfo(ComputedColumnNode computedColumnNode, ViewEntityTypeInfo typeInfo) {
    super(computedColumnNode, typeInfo);
  }

  public String getFunction() {
    return getFieldNode().getFunction();
  }

  protected ComputedColumnNode getFieldNode() {
    return (ComputedColumnNode) super.getFieldNode();
  }

  @Override
  public boolean isViewEntityComputedColumn() {
    return true;
  }

  @Override
  public QueryColumnBeanPath createQueryColumnBeanPath() {
    SQLFunction sqlFunction;

    // No function name means the expression alone defines the computation.
    if (getFunction() == null) {
      sqlFunction = new ExpressionSQLFunction(getFieldNode().getExpression(), getPathProperties());
      // The main bean path is set only when the node has a primary path; otherwise the expression
      // function has none.
      if (getPath() != null) {
        ((ExpressionSQLFunction) sqlFunction).setMainBeanPath(new QueryColumnBeanPath(getOwnersType().getViewPrimaryType(), getPath()));
      }
    }
    else {
      // A named function is created from that name, with the same expression and path list.
      sqlFunction = SQLFunction.createSQLFunction(getFunction(), getFieldNode().getExpression(), getPathProperties());
    }

    // The resulting path carries both the function and this property.
    return new QueryColumnBeanPath(sqlFunction, this);
  }

  private QueryColumnBeanPath[] getPathProperties() {
    List<QueryColumnBeanPath> properties = new ArrayList<QueryColumnBeanPath>();
    // Each path string becomes a bean path rooted at the view's primary type, in the node's order,
    // so array positions match the node's path list.
    for (String path : getFieldNode().getPaths()) {
     properties.add(new QueryColumnBeanPath(getOwnersType().getViewPrimaryType(), path));
    }
    return properties.toArray(new QueryColumnBeanPath[properties.size()]);
  }
}
