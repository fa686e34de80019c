/*
 * Builds the query for all DBA_HIST_SQLSTAT columns within the callback's snapshot range, narrowed
 * to its module when one is set.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.awr;

import com.elnovio.pl.perfdownload.platform.collector.awr.OracleAWRClientCallback;
import com.elnovio.pl.perfdownload.platform.collector.query.ColumnDefinitions;

import java.util.List;

public class AWRSqlStatReader extends OracleCatalogTableReaderBase {

  private static final ColumnDefinitions COLUMNS = new ColumnDefinitions();

  static {
    COLUMNS.addColumn("*");
  }

  public AWRSqlStatReader() {
    super(COLUMNS);
  }

  @Override
  protected String getQuery(final OracleAWRClientCallback clientCallback, final List<Object> variables) {
    final StringBuilder query = new StringBuilder("SELECT");
    COLUMNS.appendSelectList(query);
    query.append(" FROM DBA_HIST_SQLSTAT");
    // A null alias leaves snap_id unqualified. The range is the first condition, so it opens with
    // WHERE; the module filter can then follow with AND, e.g. snap_id = ? AND module = ?.
    appendRestrictionBySnapId(BooleanOperatorType.WHERE, clientCallback, query, variables, null);
    maybeAppendRestrictionByModule(BooleanOperatorType.AND, clientCallback, query, variables, null);
    return query.toString();
  }
}
