package com.elnovio.pl.system.database.impl;

import com.elnovio.pl.system.database.metadata.TableMetadata;

import gw.entity.IEntityPropertyInfo;

/**
 * A column expression that is the bare name of a column of the same row, so a column can be set
 * from another column's value. It has no parameters.
 */
public class ColumnNameExpression extends SQLColumnExpression {

  private final String _columnName;

  public ColumnNameExpression(IEntityPropertyInfo columnProperty) {
    _columnName = TableMetadata.getColumnName(columnProperty);
  }

  public String getSQLExpression() {
    return _columnName;
  }
}
