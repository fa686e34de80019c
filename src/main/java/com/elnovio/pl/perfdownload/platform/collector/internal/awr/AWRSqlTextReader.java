/*
 * Builds the query for DBA_HIST_SQLTEXT rows whose sql_id and dbid match at least one
 * DBA_HIST_SQLSTAT row in the callback's snapshot range and, when one is set, its module.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.awr;

import com.elnovio.pl.perfdownload.platform.collector.awr.OracleAWRClientCallback;
import com.elnovio.pl.perfdownload.platform.collector.query.ColumnDefinitions;

import java.util.List;

public class AWRSqlTextReader extends OracleCatalogTableReaderBase {

  private static final ColumnDefinitions COLUMNS = new ColumnDefinitions();

  static {
    COLUMNS.addColumn("*");
  }

  public AWRSqlTextReader() {
    super(COLUMNS);
  }

  @Override
  protected String getQuery(final OracleAWRClientCallback clientCallback, final List<Object> variables) {
    final StringBuilder query = new StringBuilder("SELECT");
    COLUMNS.appendSelectList(query, "t");
    query.append(" FROM DBA_HIST_SQLTEXT t WHERE EXISTS (SELECT 1 FROM DBA_HIST_SQLSTAT s");
    appendSQLIDJoin(BooleanOperatorType.WHERE, query, "t", "s");
    appendDBIDJoin(BooleanOperatorType.AND, query, "t", "s");
    // The filters apply to the stat rows under alias s, so a text row is kept once if any matching
    // stat row falls in the range.
    appendRestrictionBySnapId(BooleanOperatorType.AND, clientCallback, query, variables, "s");
    maybeAppendRestrictionByModule(BooleanOperatorType.AND, clientCallback, query, variables, "s");
    // Closes the EXISTS subquery; it must come after every condition appended inside it.
    query.append(")");

    return query.toString();
  }
}
