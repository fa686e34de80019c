/*
 * Holds the ordered select list of a query and renders it as comma-separated "reference alias"
 * items. Property and metadata columns are resolved through the owning QueryBuilder's fetchTable
 * and then that table's fetchColumn; addAll instead uses lookupTableByMetadata. getColumns and
 * getColumnTypes report the list in the same order it is rendered.
 */
package com.elnovio.pl.system.database.query;

import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;

import gw.datatype.GWJdbcType;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QuerySelect implements QueryCompareExpression {
  /**
   * This will represent a column name for EXISTS queries when there are no real columns provided for the select
   */
  public static final QueryTableColumn VIRTUAL_COLUMN_FOR_EXISTS = new QueryTableColumn() {
    public String getReferenceName() {
      return "1";
    }
  };

  private QueryBuilder _queryBuilder;
  /**
   * Insertion order is the order of the SELECT list and of getColumnTypes, and duplicates are
   * kept.
   */
  private List<QueryTableColumn> _columns = new ArrayList<QueryTableColumn>();

  public QuerySelect(QueryBuilder queryBuilder) {
    _queryBuilder = queryBuilder;
  }

  public QueryTableColumn addColumn(IEntityPropertyInfo column) {
    DBColumnMetadata columnMetadata = DBColumnMetadata.getColumn(column);
    return addColumn(columnMetadata);
  }

  public QueryTableColumn addColumn(DBColumnMetadata column) {
    // The column's metadata names its table, which is fetched from the builder first so the column
    // belongs to that query table.
    QueryTableColumn queryColumn = _queryBuilder.fetchTable(column.getTable()).fetchColumn(column);
    addColumn(queryColumn);
    return queryColumn;
  }

  public void addColumn(QueryTableColumn column) {
    _columns.add(column);
  }

  public void addColumns(IEntityPropertyInfo... columns) {
    for (IEntityPropertyInfo column : columns) {
      addColumn(column);
    }
  }

  public SqlStringBuilder appendSqlTo(SqlStringBuilder buffer, List<ADTValuePair> adtValuePairs) {
    boolean needJoin = false;

    // An empty list would produce an invalid SELECT, so this throws; EXISTS wrappers add
    // VIRTUAL_COLUMN_FOR_EXISTS beforehand to avoid this.
    if (_columns.isEmpty()) {
      throw new IllegalArgumentException("There were no columns to select for the SELECT query");
    }

    for (QueryTableColumn column : _columns) {
      if (needJoin) {
        buffer.append(", ");
      } else {
        needJoin = true;
      }
      // Each item is the reference name, a space, then the alias. For example, the first fetched
      // column ID of a table aliased t0 renders as "t0.ID t0c0".
      buffer.append(column.getReferenceName()).append(" ").append(column.getAlias());
    }
    return buffer;
  }

  public void addAll(IEntityType type) {
    TableMetadata table = TableMetadata.getTableMetadata(type);
    // Every column of the table's metadata is added in metadata order, directly to the list rather
    // than through addColumn.
    QueryTable queryTable = _queryBuilder.lookupTableByMetadata(table);
    for (DBColumnMetadata column : table.getColumns()) {
      _columns.add(queryTable.fetchColumn(column));
    }
  }

  public List<QueryTableColumn> getColumns() {
    // Read-only view; the list can only be changed through the add methods.
    return Collections.unmodifiableList(_columns);
  }

  public List<GWJdbcType> getColumnTypes() {
    List<GWJdbcType> types = new ArrayList<GWJdbcType>(_columns.size());
    for (QueryTableColumn column : _columns) {
      types.add(column.getDataType().asPersistentDataType().getJdbcType());
    }

    return types;
  }
}
