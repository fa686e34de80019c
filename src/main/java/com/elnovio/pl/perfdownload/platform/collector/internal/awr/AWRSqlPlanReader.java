/*
 * Builds the query for DBA_HIST_SQL_PLAN rows whose sql_id and dbid match at least one
 * DBA_HIST_SQLSTAT row in the callback's snapshot range and, when one is set, its module.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.awr;

import com.elnovio.pl.perfdownload.platform.collector.awr.OracleAWRClientCallback;
import com.elnovio.pl.perfdownload.platform.collector.query.ColumnDefinitions;

import java.util.List;

public class AWRSqlPlanReader extends OracleCatalogTableReaderBase {

  private static final ColumnDefinitions COLUMNS = new ColumnDefinitions();

  static {
    COLUMNS.addColumn("*");
  }

  public AWRSqlPlanReader() {
    super(COLUMNS);
  }

  @Override
  protected String getQuery(final OracleAWRClientCallback clientCallback, final List<Object> variables) {
    final StringBuilder query = new StringBuilder("SELECT");
    COLUMNS.appendSelectList(query, "p");
    query.append(" FROM DBA_HIST_SQL_PLAN p WHERE EXISTS (SELECT 1 FROM DBA_HIST_SQLSTAT s");
    // The SQLSTAT rows are matched in a subquery, so each plan row appears only once.
    appendSQLIDJoin(BooleanOperatorType.WHERE, query, "p", "s");
    appendDBIDJoin(BooleanOperatorType.AND, query, "p", "s");
    // The range and module filters name alias s, so they limit the matching stat rows inside the
    // subquery, not the plan rows directly.
    appendRestrictionBySnapId(BooleanOperatorType.AND, clientCallback, query, variables, "s");
    maybeAppendRestrictionByModule(BooleanOperatorType.AND, clientCallback, query, variables, "s");
    // Closes the EXISTS parenthesis opened with the FROM text, after every condition has been
    // added.
    query.append(")");
    return query.toString();
  }
}
