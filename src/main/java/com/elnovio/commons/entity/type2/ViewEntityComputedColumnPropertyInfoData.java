/*
 * A view entity computed column whose query path wraps an SQL function over several paths rather
 * than a single column. A named function is built through SQLFunctions. Otherwise an
 * ExpressionSQLFunction is built from the node's expression, with a main bean path attached when
 * the node has a primary path. Each node path is first expanded to a full path against the view's
 * primary type.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.metadata.schema.dm2.ComputedColumnNode;
import com.elnovio.commons.system.database.ExpressionSQLFunction;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.commons.system.database.SQLFunction;
import com.elnovio.commons.system.database.SQLFunctions;
import com.elnovio.pl.system.database.query.impl.QueryColumnUtil;

class ViewEntityComputedColumnPropertyInfoData extends ViewEntityColumnPropertyInfoData implements IViewEntityColumnPropertyInfoDataInternal {
  public ViewEntityComputedColumnPropertyInfoData(IEntityTypeInternal ownerType, ComputedColumnNode computedColumn) {
    super(ownerType, computedColumn);
  }

  public String getFunction() {
    return getFieldNode().getFunction();
  }

  @Override
  public ComputedColumnNode getFieldNode() {
    return (ComputedColumnNode) super.getFieldNode();
  }

  @Override
  public boolean isViewEntityComputedColumn() {
    return true;
  }

  /**
   * The parent's lazy _beanPath calls this override on first access, so the function is built only
   * once.
   */
  @Override
  public QueryColumnBeanPath createQueryColumnBeanPath() {
    SQLFunction sqlFunction;
    if (getFunction() != null) {
      sqlFunction = SQLFunctions.createSQLFunction(getFunction(), getFieldNode().getExpression(), getPathProperties());
    } else {
      sqlFunction = new ExpressionSQLFunction(getFieldNode().getExpression(), getPathProperties());
      // The main bean path is attached only when the node has a primary path.
      if (getPath() != null) {
        ((ExpressionSQLFunction) sqlFunction).setMainBeanPath(new QueryColumnBeanPath(getOwnersType_Entity().getViewPrimaryType(), getPath()));
      }
    }

    // Pairs the function with the entity property instead of a plain column path.
    return new QueryColumnBeanPath(sqlFunction, getEntityProperty());
  }

  /**
   * Keeps the order in which the node's paths are returned, one entry per path, each expanded
   * against the view's primary type.
   */
  private String[] getPathProperties() {
    String[] pathProperties = new String[getFieldNode().getPaths().size()];
    int i = 0;
    for (String path : getFieldNode().getPaths()) {
      pathProperties[i++] = QueryColumnUtil.getFullPath(getOwnersType_Entity().getViewPrimaryType(), path);
    }
    return pathProperties;
  }
}
