/*
 * Builds an INSERT INTO table (columns) VALUES (...) statement from column/value pairs added
 * through add, with each value's SQL written by ObjectValue. Column names and value SQL are
 * gathered in two buffers in one pass, so they keep the same order.
 */
package com.elnovio.pl.system.database.query;

import com.elnovio.pl.system.database.metadata.TableMetadata;

import gw.entity.IColumnPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.List;

/**
 * A class for building an INSERT statement with one or more column values.
 */
public class InsertWithValues extends AbstractSqlBuilder{
  private QueryTable _table;
  private List<ObjectValue> _columnValues;

  public InsertWithValues(IEntityType type){
    this(TableMetadata.getTableMetadata(type));
  }

  public InsertWithValues(TableMetadata table) {
    // Uses the alias "t"; only the table name appears in the generated statement.
    this(new QueryTable(table,"t"));
  }

  public InsertWithValues(QueryTable table) {
    this._columnValues = new ArrayList<ObjectValue>();
    this._table = table;
  }

  /**
   * Repeats are not checked, so adding the same column twice lists it twice.
   */
  public void add(IColumnPropertyInfo column, Object value) {
    QueryTableColumn col = _table.fetchColumn(column);
    ObjectValue columnValue = new ObjectValue(col,value);
    _columnValues.add(columnValue);
  }

  public void add(IEntityPropertyInfo column, Object value) {
    QueryTableColumn col = _table.fetchColumn(column);
    ObjectValue columnValue = new ObjectValue(col,value);
    _columnValues.add(columnValue);
  }

  @Override
  protected String constructSql(List<ADTValuePair> adtValuePairs) {
    StringBuilder buffer = new StringBuilder("INSERT INTO ");
    buffer.append(_table.getTableName()).append(" (");
    SqlStringBuilder valuesString = new SqlStringBuilder();
    boolean needJoin = false;
    // A comma goes before every entry but the first, in both buffers at once.
    for(ObjectValue columnValue: _columnValues){
      if (needJoin) {
        buffer.append(", ");
        valuesString.append((", "));
      } else {
        needJoin = true;
      }
      buffer.append(columnValue.getTargetColumn().getName());
      // Value SQL goes into its own builder, and any collected values go into adtValuePairs in
      // column order.
      columnValue.appendSqlTo(valuesString, adtValuePairs);
    }
    buffer.append(") VALUES (").append(valuesString.toString()).append(")");
    return buffer.toString();
  }
}
