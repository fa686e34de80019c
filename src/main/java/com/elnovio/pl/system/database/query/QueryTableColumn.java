/*
 * Binds a column's metadata to the QueryTable it was fetched from and to its alias in the select
 * list. The reference name is resolved by the owning table, and toSqlLiteral turns a value into
 * SQL text through the column's persistent data type.
 */
package com.elnovio.pl.system.database.query;

import com.elnovio.pl.system.database.metadata.DBColumnMetadata;

import gw.datatype.IDataType;
import gw.datatype.GWJdbcType;

public class QueryTableColumn {
  private QueryTable _queryTable;
  private DBColumnMetadata _columnMetadata;
  private String _alias;

  public QueryTableColumn(QueryTable queryTable, DBColumnMetadata columnMetadata, String alias) {
    _alias = alias;
    _queryTable = queryTable;
    _columnMetadata = columnMetadata;
  }

  /**
   * Table and metadata stay null and the alias is empty. Subclasses must override
   * getReferenceName, because the inherited one needs a table.
   */
  protected QueryTableColumn() {
    this(null, null, "");
  }

  public DBColumnMetadata getMetadata() {
    return _columnMetadata;
  }

  public String getName() {
    return _columnMetadata.getColumnName();
  }

  public QueryTable getTable() {
    return _queryTable;
  }

  public String getReferenceName() {
    return _queryTable.getColumnReferenceName(this);
  }

  String toSqlLiteral(Object value) {
    // Non-boolean values for a BIT column are written as 0 or 1
    String result;
    // For a BIT column, a non-null, non-Boolean value becomes 0 only when its string form is
    // exactly "0"; anything else, such as 5 or "false", becomes 1. Boolean and null values go to
    // the data type.
    if (_columnMetadata.getDataType().asPersistentDataType().getJdbcType() == GWJdbcType.BIT && value != null && !(value instanceof Boolean)) {   
      result = String.valueOf(value);
      if (!"0".equals(result)) {
        result = "1";
      }
    } else {
      result = _columnMetadata.getDataType().asPersistentDataType().toSqlLiteral(value);
    }
    return result;
  }

  public String getAlias() {
    return _alias;
  }

  public IDataType getDataType() {
    return _columnMetadata.getDataType();
  }


}
