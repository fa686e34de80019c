/*
 * Builds the query for all DBA_HIST_SYS_TIME_MODEL columns within the callback's snapshot range;
 * the module is not used here.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.awr;

import com.elnovio.pl.perfdownload.platform.collector.awr.OracleAWRClientCallback;
import com.elnovio.pl.perfdownload.platform.collector.query.ColumnDefinitions;

import java.util.List;

public class AWRSysTimeModelReader extends OracleCatalogTableReaderBase {

  private static final ColumnDefinitions COLUMNS = new ColumnDefinitions();

  static {
    COLUMNS.addColumn("*");
  }

  public AWRSysTimeModelReader() {
    super(COLUMNS);
  }

  @Override
  protected String getQuery(final OracleAWRClientCallback clientCallback, final List<Object> variables) {
    final StringBuilder query = new StringBuilder("SELECT");
    COLUMNS.appendSelectList(query);
    query.append(" FROM DBA_HIST_SYS_TIME_MODEL");
    // The range alone forms the WHERE clause. An adjacent pair such as 10 and 11 binds just 11
    // with snap_id = ?.
    appendRestrictionBySnapId(BooleanOperatorType.WHERE, clientCallback, query, variables, null);

    return query.toString();
  }
}
