/*
 * Builds and runs a SQL DELETE against one table, with optional conditions from a where clause
 * tied to that same table. Each constructor chains down to the QueryTable one. constructSql writes
 * the DELETE keyword, the hint hook, the table name and then the where clause, which may add bind
 * pairs to the list it is given; the inherited execute runs the result on the active connection
 * and returns the affected row count.
 */
package com.elnovio.pl.system.database.query;

import com.elnovio.pl.system.database.EntityTypeTable;
import com.elnovio.pl.system.database.metadata.TableMetadata;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

import java.util.List;

public class DeleteBuilder extends AbstractSqlBuilder {

  private QueryTable _table;
  private WhereClause<UpdateWhere> _where;

  public DeleteBuilder(IEntityType entity) {
    this(TableMetadata.getTableMetadata(entity));
  }

  public DeleteBuilder(TableMetadata table) {
    this(new QueryTable(table, table.getTableName()));
  }

  /**
   * All other constructors end here. The where clause is created over this table, so the columns
   * in its conditions resolve against the table being deleted from.
   */
  public DeleteBuilder(QueryTable table) {
    _table=table;
    _where = new WhereClause<UpdateWhere>(new UpdateWhere(_table));
  }

  public DeleteBuilder(EntityTypeTable table) {
    this(new QueryTable(table,null));
  }


  public UpdateWhere where() {
    return _where.where();
  }

  /**
   * The where clause appends its SQL after the table name and adds any bind values to
   * adtValuePairs in placeholder order. With the default empty hint, the text is "DELETE  FROM "
   * followed by the table name, with two spaces.
   */
  protected String constructSql(List<ADTValuePair> adtValuePairs) {
    SqlStringBuilder buffer = new SqlStringBuilder();
    buffer.append("DELETE ");
    appendQueryHint(buffer);
    buffer.append(" FROM ").append(_table.getTableName());
    _where.appendSqlTo(buffer, adtValuePairs);
    return buffer.toString();
  }

  public QueryTableColumn fetchColumn(IEntityPropertyInfo column) {
    return _table.fetchColumn(column);
  }


  /**
   * Called between the DELETE keyword and FROM, so any text appended here lands in that position.
   */
  public void appendQueryHint(SqlStringBuilder buffer) {
    // no query hint by default; subclasses may append one
  }
}
