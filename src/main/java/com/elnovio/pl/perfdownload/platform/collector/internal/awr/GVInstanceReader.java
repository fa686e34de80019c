/*
 * Builds an unrestricted query over GV$INSTANCE, and ties whether the reader is used to the
 * callback's flag for probing GV$ tables.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.awr;

import com.elnovio.pl.perfdownload.platform.collector.awr.OracleAWRClientCallback;
import com.elnovio.pl.perfdownload.platform.collector.query.ColumnDefinitions;

import java.util.List;

public class GVInstanceReader extends OracleCatalogTableReaderBase {

  private static final ColumnDefinitions COLUMNS = new ColumnDefinitions();

  static {
    COLUMNS.addColumn("*");
  }

  public GVInstanceReader() {
    super(COLUMNS);
  }

  @Override
  protected boolean shouldExecute(final OracleAWRClientCallback clientCallback) {
    return clientCallback.isProbeGV$Tables();
  }

  @Override
  protected String getQuery(final OracleAWRClientCallback clientCallback, final List<Object> variables) {
    final StringBuilder query = new StringBuilder("SELECT");
    COLUMNS.appendSelectList(query);
    // No WHERE clause is added and variables stays empty, so the query has no placeholders.
    query.append(" FROM GV$INSTANCE");
    return query.toString();
  }
}
