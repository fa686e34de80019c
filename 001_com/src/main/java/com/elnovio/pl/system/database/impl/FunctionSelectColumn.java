/*
 * Select column whose SQL is produced by the SQL function attached to its bean path. It passes
 * itself as the converter to SQLFunction.getSQL. Column-name lookups the function makes are then
 * delegated to the wrapped SQLFunctionColumn.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.commons.system.database.AggregateFunction;
import com.elnovio.commons.system.database.ConstantFunction;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.commons.system.database.SQLColumnConverter;
import com.elnovio.commons.system.database.SQLFunction;

import gw.entity.IEntityPropertyInfo;

public class FunctionSelectColumn extends SelectColumn implements SQLColumnConverter {
  private SQLFunctionColumn _column;

  public FunctionSelectColumn(QueryColumnBeanPath path, TableAlias baseTableAlias, SQLFunctionColumn column) {
    super(path, baseTableAlias);
    _column = column;
  }

  public boolean isAggregate() {
    // Aggregate when the path's function is an AggregateFunction.
    return _path.getSqlFunction() instanceof AggregateFunction;
  }

  public boolean includeInSelect() {
    // Custom functions are left out of the select list; every other function is included.
    return !(_path.getSqlFunction() instanceof SQLFunction.CustomFunction);
  }

  public void appendSQL(StringBuffer sb, boolean includeColumnAlias) {
    // A constant function writes the path text without the function and never adds a column alias,
    // even when one is requested.
    if (_path.getSqlFunction() instanceof ConstantFunction) {
      sb.append(_path.getPathWithoutFunction());
    }
    else {
      sb.append(_path.getSqlFunction().getSQL(this, true));
      // The alias is appended only when both an alias exists and the caller asks for it.
      if (getAlias() != null && includeColumnAlias) {
        sb.append(" ").append(getAlias());
      }
    }
  }

  public SQLFunction getFunction() {
    return _path.getSqlFunction();
  }

  public String getColumnName(IEntityPropertyInfo property, boolean includeAlias) {
    return _column.getColumnName(property, includeAlias);
  }

  public String getColumnName(int propertyPosition) {
    return _column.getColumnName(propertyPosition);
  }

}
