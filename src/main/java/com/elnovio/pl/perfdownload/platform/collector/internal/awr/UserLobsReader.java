/*
 * Builds a query that reads every column of USER_LOBS, with no filtering by snapshot, module or
 * owner.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.awr;

import com.elnovio.pl.perfdownload.platform.collector.awr.OracleAWRClientCallback;
import com.elnovio.pl.perfdownload.platform.collector.query.ColumnDefinitions;

import java.util.List;

public class UserLobsReader extends OracleCatalogTableReaderBase {

  private static final ColumnDefinitions COLUMNS = new ColumnDefinitions();

  static {
    COLUMNS.addColumn("*");
  }

  public UserLobsReader() {
    super(COLUMNS);
  }

  @Override
  protected String getQuery(final OracleAWRClientCallback clientCallback, final List<Object> variables) {
    final StringBuilder query = new StringBuilder("SELECT");
    COLUMNS.appendSelectList(query);
    // The callback is not consulted and nothing is added to variables, so the statement carries no
    // placeholders.
    query.append(" FROM USER_LOBS");

    return query.toString();
  }
}
