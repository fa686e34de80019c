/*
 * Builds an UPDATE statement for one query table from an ordered list of column assignments plus a
 * where clause. Each public setter resolves its column argument to a QueryTableColumn of that
 * table through fetchColumn and appends one ColumnValue to the list: a plain object, a SQL
 * literal, a copy of another column, a subquery or an increment. constructSql writes "UPDATE
 * <table> SET", then the assignments in the order they were added, then the where clause. It
 * passes the same adtValuePairs list to each part. Conditions are added through where() before the
 * SQL is built.
 */
package com.elnovio.pl.system.database.query;

import com.elnovio.commons.metadata.types.DynPropertyInfo;
import com.elnovio.pl.system.database.EntityTypeTable;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.List;

public class UpdateBuilder extends AbstractSqlBuilder {

  private QueryTable _table;
  private WhereClause<UpdateWhere> _where;
  /**
   * Each setter call appends one entry here without checking whether the column was already set.
   * The SET list is written in exactly this order.
   */
  private List<ColumnValue> _columnValues = new ArrayList<>();


  /**
   * Every constructor funnels into the QueryTable constructor, so the column lookups and the where
   * root always share one table.
   */
  public UpdateBuilder(IEntityType type) {
    this(TableMetadata.getTableMetadata(type));
  }
  
  public UpdateBuilder(TableMetadata table) {
    // The table's own name is passed as the QueryTable's second argument.
    this(new QueryTable(table, table.getTableName()));
  }

  public UpdateBuilder(EntityTypeTable table) {
    this(new QueryTable(table, table.getTableName()));
  }

  public UpdateBuilder(QueryTable table) {
    _table = table;
    // The where root is built on the same _table, so its conditions resolve columns against the
    // table being updated. The one-argument UpdateWhere constructor joins them with AND.
    _where = new WhereClause<>(new UpdateWhere(_table));
  }

  public void setNull(IEntityPropertyInfo column) {
    // A null goes through the expression path, so the SQL text for the null comes from the
    // column's toSqlLiteral(null) rather than from an ObjectValue.
    setExpression(fetchColumn(column), null);
  }

  public void setNull(DynPropertyInfo column) {
    setExpression(fetchColumn(column), null);
  }

  public void setObject(IEntityPropertyInfo column, Object value) {
    setObject(fetchColumn(column), value);
  }

  public void setObject(DynPropertyInfo column, Object value) {
    setObject(fetchColumn(column), value);
  }

  public void setObject(DBColumnMetadata column, Object value) {
    setObject(fetchColumn(column), value);
  }

  private void setObject(QueryTableColumn column, Object value) {
    _columnValues.add(new ObjectValue(column, value));
  }

  public void setExpression(IEntityPropertyInfo column, Object expression) {
    setExpression(fetchColumn(column), expression);
  }

  public void setExpression(DynPropertyInfo column, Object expression) {
    setExpression(fetchColumn(column), expression);
  }

  public void setExpression(DBColumnMetadata column, Object expression) {
    setExpression(fetchColumn(column), expression);
  }

  private void setExpression(QueryTableColumn column, Object expression) {
    // The expression is turned into SQL text by the column's toSqlLiteral when this setter is
    // called, not when constructSql runs.
    _columnValues.add(new ExpressionValue(column, column.toSqlLiteral(expression)));
  }
  
  public void setColumn(IEntityPropertyInfo targetColumn, IEntityPropertyInfo sourceColumn) {
    // Both columns are looked up in this builder's table; the target is the one written left of
    // "=".
    _columnValues.add(new MapColumnValue(fetchColumn(targetColumn), fetchColumn(sourceColumn)));
  }
  
  /**
   * The new, empty subquery is registered before it is returned, so the caller fills in the
   * returned builder instead of registering it separately.
   */
  public QueryBuilder setQuery(IEntityPropertyInfo column) {
    QueryBuilder subQuery = new QueryBuilder();
    setQuery(fetchColumn(column), subQuery);
    return subQuery;
  }

  public void setQuery(IEntityPropertyInfo column, QueryBuilder subQuery) {
    setQuery(fetchColumn(column), subQuery);
  }

  public void setQuery(DBColumnMetadata column, QueryBuilder subQuery) {
    setQuery(fetchColumn(column), subQuery);
  }

  private void setQuery(QueryTableColumn column, QueryBuilder query) {
    _columnValues.add(new SubQuery(column, query));
  }

  public void inc(DynPropertyInfo column, int increment) {
    _columnValues.add(new Addition(fetchColumn(column), increment));
  }
  
  /**
   * Returns the <code>QueryTableColumn</code> of an
   * <code>IEntityPropertyInfo</code>.
   * 
   * @param column
   *          A property info
   * @return The query table column
   * @see QueryTable#fetchColumn(com.elnovio.pl.system.database.metadata.DBColumnMetadata)
   */
  public QueryTableColumn fetchColumn(IEntityPropertyInfo column) {
    // Property info is first mapped to its column metadata, then looked up exactly like the
    // DBColumnMetadata overload.
    return fetchColumn(TableMetadata.getColumnMetadata(column));
  }
 
  /**
   * Returns the <code>QueryTableColumn</code> of a property info.
   * 
   * @param column
   *          A property info
   * @return The query table column
   * @see QueryTable#fetchColumn(com.elnovio.commons.metadata.types.DynPropertyInfo)
   */
  public QueryTableColumn fetchColumn(DynPropertyInfo column) {
    return _table.fetchColumn(column);
  }

  /**
   * Returns the <code>QueryTableColumn</code> of a
   * <code>DBColumnMetadata</code>.
   * 
   * @param column
   *          A column metadata
   * @return The query table column
   * @see QueryTable#fetchColumn(com.elnovio.pl.system.database.metadata.DBColumnMetadata)
   */
  public QueryTableColumn fetchColumn(DBColumnMetadata column) {
    return _table.fetchColumn(column);
  }

  public UpdateWhere where() {
    return _where.where();
  }

  @Override
  protected String constructSql(List<ADTValuePair> adtValuePairs) {
    SqlStringBuilder buffer = new SqlStringBuilder();

    buffer.append("UPDATE ")
        .append(_table.getTableName());

    buffer.append(" SET");
    appendSetValues(buffer, adtValuePairs);

    _where.appendSqlTo(buffer, adtValuePairs);
    
    return buffer.toString();
  }

  private SqlStringBuilder appendSetValues(SqlStringBuilder buffer, List<ADTValuePair> adtValuePairs) {
    // The first assignment gets no comma; every later one is preceded by ",", giving " a = …, b =
    // …".
    boolean needsJoin = false;
    for (ColumnValue columnValue : _columnValues) {
      if (needsJoin) {
        buffer.append(",");
      }
      else {
        needsJoin = true;
      }
      buffer.append(" ")
        .append(columnValue.getTargetColumn().getName())
        .append(" = ");
      // Each value writes its own right-hand side and receives adtValuePairs, so parameter order
      // follows assignment order and comes before any where-clause parameters.
      columnValue.appendSqlTo(buffer, adtValuePairs);
    }
    return buffer;
  }
}
