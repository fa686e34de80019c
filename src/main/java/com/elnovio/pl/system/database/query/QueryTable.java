/*
 * Represents one table occurrence in a query with an optional alias and hands out one
 * QueryTableColumn per column metadata. Columns are cached in a map, so repeated fetches return
 * the same object and alias. Column aliases come from the table alias plus a running count, and
 * column references are qualified by the table alias. As a namespace it covers only this table:
 * fetchTable accepts only its own source table, and the remote-table overload throws.
 */
package com.elnovio.pl.system.database.query;

import com.elnovio.commons.metadata.types.DynPropertyInfo;
import com.elnovio.pl.system.database.EntityTypeTable;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;

import gw.entity.IEntityPropertyInfo;

import java.util.HashMap;
import java.util.Map;

public class QueryTable implements QueryTableNameSpace {

  private EntityTypeTable _table;
  private String _alias;
  /**
   * Cache keyed by column metadata. Its size also drives nextAlias, so removing entries would let
   * aliases repeat.
   */
  private Map<DBColumnMetadata, QueryTableColumn> _columns = new HashMap<DBColumnMetadata, QueryTableColumn>();
  private String _tableName;

  public QueryTable(TableMetadata table) {
    this(table, null);
  }

  public QueryTable(TableMetadata table, String alias) {
    this(new EntityTypeTable(table), alias);
  }

  public QueryTable(EntityTypeTable table, String alias) {
    _table = table;
    _alias = alias;
    // The table name is read once here and then served by getTableName.
    _tableName = table.getTableName();
  }

  public QueryTableColumn lookupColumn(IEntityPropertyInfo propertyInfo) {
    DBColumnMetadata metadata = DBColumnMetadata.getColumn(propertyInfo);
    return lookupColumn(metadata);
  }

  public QueryTable fetchTable(TableMetadata table) {
    // Returns itself for its own source table; any other table throws, naming both entities.
    if (table.equals(_table.getSourceTable())) {
      return this;
    } else {
      throw new IllegalArgumentException("only <" +
          _table.getSourceTable().getEntityName() +
          "> allowed here: " + table.getEntityName());
    }
  }

  public QueryTable fetchTable(EntityTypeTable remoteTable) {
    throw new UnsupportedOperationException();
  }

  private QueryTableColumn lookupColumn(DBColumnMetadata metadata) {
    // Metadata of another table is rejected before the lookup. A null result from the map means
    // the column has not been fetched yet.
    if (!getMetadata().equals(metadata.getTable())) {
      throw new IllegalArgumentException(getMetadata() + " is not parent of " + metadata);
    }
    return _columns.get(metadata);
  }

  public String getTableName() {
    return _tableName;
  }

  public String getAlias() {
    return _alias;
  }

  public QueryTableColumn fetchColumn(IEntityPropertyInfo column) {
    return fetchColumn(TableMetadata.getColumnMetadata(column));
  }

  public QueryTableColumn fetchColumn(DBColumnMetadata column) {
    QueryTableColumn queryColumn = lookupColumn(column);
    if (queryColumn == null) {
      // The alias is computed before the put, so the count is the number of columns fetched so
      // far. With table alias t0, the first column gets t0c0 and the second t0c1.
      queryColumn = new QueryTableColumn(this, column, nextAlias());
      _columns.put(column, queryColumn);
    }
    return queryColumn;
  }

  private String nextAlias() {
    return getAlias() + "c" + _columns.size();
  }

  public TableMetadata getMetadata() {
    return _table.getSourceTable();
  }

  public QueryTableColumn fetchColumn(DynPropertyInfo dynprop) {
    // The dynamic property is first resolved against this table's entity type.
    return fetchColumn(dynprop.getProperty(getMetadata().getType()));
  }

  String getColumnReferenceName(QueryTableColumn queryTableColumn) {
    String tableAlias = getAlias();
    String name = queryTableColumn.getName();

    // A null alias leaves the bare column name, and an empty alias asks the EntityTypeTable for
    // the reference. Any other alias gives alias.name, for example t0.ID.
    if (tableAlias != null) {
      name = tableAlias.length() == 0
             ? _table.getColumnReference(name)
             : tableAlias + "." + name;
    }

    return name;
  }

}
