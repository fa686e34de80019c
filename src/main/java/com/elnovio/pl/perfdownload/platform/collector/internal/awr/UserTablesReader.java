/*
 * Reads every column of the Oracle USER_TABLES view for the current user. It uses an unfiltered
 * SELECT built from a single wildcard column.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.awr;

import com.elnovio.pl.perfdownload.platform.collector.awr.OracleAWRClientCallback;
import com.elnovio.pl.perfdownload.platform.collector.query.ColumnDefinitions;

import java.util.List;

public class UserTablesReader extends OracleCatalogTableReaderBase
{
  private static final ColumnDefinitions COLUMNS;

  static
  {
    COLUMNS = new ColumnDefinitions();
    // With a wildcard, the result has whatever columns the view exposes on the target database.
    COLUMNS.addColumn("*");
  }

  public UserTablesReader()
  {
    super(COLUMNS);
  }

  @Override
  protected String getQuery(final OracleAWRClientCallback clientCallback, final List<Object> variables)
  {
    StringBuilder query = new StringBuilder("SELECT");

    COLUMNS.appendSelectList(query);

    query.append(" FROM USER_TABLES");

    return query.toString();
  }
}
