/*
 * Builds the query for all DBA_HIST_SYSSTAT columns within the callback's snapshot range; the
 * module is not used here.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.awr;

import com.elnovio.pl.perfdownload.platform.collector.awr.OracleAWRClientCallback;
import com.elnovio.pl.perfdownload.platform.collector.query.ColumnDefinitions;

import java.util.List;

public class AWRSysStatReader extends OracleCatalogTableReaderBase {

  private static final ColumnDefinitions COLUMNS = new ColumnDefinitions();

  static {
    COLUMNS.addColumn("*");
  }

  public AWRSysStatReader() {
    super(COLUMNS);
  }

  @Override
  protected String getQuery(final OracleAWRClientCallback clientCallback, final List<Object> variables) {
    final StringBuilder query = new StringBuilder("SELECT");
    COLUMNS.appendSelectList(query);
    query.append(" FROM DBA_HIST_SYSSTAT");
    // The range is the only condition, so it opens with WHERE. Its one or two bind values go into
    // variables in placeholder order.
    appendRestrictionBySnapId(BooleanOperatorType.WHERE, clientCallback, query, variables, null);

    return query.toString();
  }
}
