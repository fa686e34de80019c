package com.elnovio.pl.system.database.sql.impl;

import com.elnovio.pl.system.database.query2.ISelectQueryItemVisitor;
import com.elnovio.pl.system.database.sql.ColumnReference;

/*
 * A reference to a column using either the name or tableName.columnName. This method is for simple cases. For combined
 * select queries(INTERSECT, UNION etc.) where alias is used please refer to ColumnReferenceByAlias.
 */
public class ColumnReferenceByName extends AbstractFieldExpression implements ColumnReference {

  private String _tableName;
  private String _columnName;

  public ColumnReferenceByName(String tableName, String columnName) {
    _tableName = tableName;
    _columnName = columnName;
  }

  public String getColumnReference() {
    // With table "t" and column "c" this gives "t.c"; a null table name gives just "c".
    return _tableName != null ? _tableName + "." + _columnName : _columnName;
  }

  /**
   * Always the unqualified name, whether or not a table was given.
   */
  public String getColumnName() {
    return _columnName;
  }

  public void accept(ISelectQueryItemVisitor visitor) {
    visitor.visit(this);
  }
}
