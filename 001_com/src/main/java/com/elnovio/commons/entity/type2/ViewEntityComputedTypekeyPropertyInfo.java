/*
 * Describes a computed typekey of a view entity. Its query path always wraps an expression SQL
 * function built from the node's expression and from each node path, resolved against the view's
 * primary type. If the node has a primary path, it is attached as the function's main bean path.
 * Unlike the computed column, no named-function branch exists here.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.metadata.schema.dm2.ComputedTypekeyNode;
import com.elnovio.commons.system.database.ExpressionSQLFunction;
import com.elnovio.commons.system.database.QueryColumnBeanPath;

import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.List;

class ViewEntityComputedTypekeyPropertyInfo extends ViewEntityTypekeyPropertyInfo
                                            implements IViewEntityTypekeyPropInfoInternal {
  ViewEntityComputedTypekeyPropertyInfo(ComputedTypekeyNode computedTypekey, ViewEntityTypeInfo typeInfo) {
    super(computedTypekey, typeInfo);
  }

  @Override
  public QueryColumnBeanPath createQueryColumnBeanPath(IEntityType queryReturnType) {
    // The node is narrowed to the computed-typekey type so its expression, paths and primary path
    // can be read.
    ComputedTypekeyNode node = getFieldNode();
    ExpressionSQLFunction sqlFunction = new ExpressionSQLFunction(node.getExpression(), getPathProperties());
    // Without a primary path the function is built with no main bean path.
    if (node.getPrimaryPath() != null) {
      sqlFunction.setMainBeanPath(new QueryColumnBeanPath(getOwnersType().getViewPrimaryType(), node.getPrimaryPath()));
      
    }
    // The returned path combines the function with this property.
    QueryColumnBeanPath queryPath = new QueryColumnBeanPath(sqlFunction, this);

    return queryPath;
  }

  @Override
  protected ComputedTypekeyNode getFieldNode() {
    return (ComputedTypekeyNode)super.getFieldNode();
  }

  private QueryColumnBeanPath[] getPathProperties() {
    List<QueryColumnBeanPath> properties = new ArrayList<QueryColumnBeanPath>();
    // Path strings are resolved against the view's primary type in the node's order, so array
    // index i corresponds to the node's i-th path.
    for (String path : getFieldNode().getPaths()) {
      properties.add(new QueryColumnBeanPath(getOwnersType().getViewPrimaryType(), path));
    }
    return properties.toArray(new QueryColumnBeanPath[properties.size()]);

  }
}
