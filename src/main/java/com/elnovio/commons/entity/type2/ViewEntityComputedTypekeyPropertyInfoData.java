/*
 * Builds the query column for a computed typekey on a view entity from an SQL expression instead
 * of a single path. createQueryColumnBeanPath reads the node's expression and paths, turns each
 * path into a full path from the owner's view primary type, and wraps the resulting function with
 * this property's entity property.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.metadata.schema.dm2.ComputedTypekeyNode;
import com.elnovio.commons.system.database.ExpressionSQLFunction;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.query.impl.QueryColumnUtil;

import gw.entity.IEntityType;

class ViewEntityComputedTypekeyPropertyInfoData extends ViewEntityTypekeyPropertyInfoData implements IViewEntityTypekeyPropertyInfoDataInternal {
  ViewEntityComputedTypekeyPropertyInfoData(IEntityTypeInternal ownerType, ComputedTypekeyNode computedTypekey) {
    super(ownerType, computedTypekey);
  }

  public QueryColumnBeanPath createQueryColumnBeanPath(IEntityType queryReturnType) {
    ComputedTypekeyNode node = getFieldNode();

    ExpressionSQLFunction sqlFunction = new ExpressionSQLFunction(node.getExpression(), getPathProperties());
    // A main bean path is attached only when the node names a primary path. Otherwise the function
    // carries just the expression and the resolved paths.
    if (node.getPrimaryPath() != null) {
      sqlFunction.setMainBeanPath(new QueryColumnBeanPath(getOwnersType_Entity().getViewPrimaryType(), node.getPrimaryPath()));
    }
    return new QueryColumnBeanPath(sqlFunction, getEntityProperty());
  }

  public ComputedTypekeyNode getFieldNode() {
    return (ComputedTypekeyNode) super.getFieldNode();
  }

  private String[] getPathProperties() {
    // The array is sized from the path collection and filled in iteration order, so two paths give
    // a two-element array.
    String[] pathProperties = new String[getFieldNode().getPaths().size()];
    int i = 0;

    for (String path : getFieldNode().getPaths()) {
      pathProperties[i++] = QueryColumnUtil.getFullPath(getOwnersType_Entity().getViewPrimaryType(), path);
    }
    return pathProperties;
  }
}
