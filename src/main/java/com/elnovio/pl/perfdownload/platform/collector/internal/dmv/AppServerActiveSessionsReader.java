/*
 * Reads SQL Server session totals grouped by client address, program, host and login. These four
 * columns are placed ahead of the shared aggregates, and the base query is extended with a
 * matching GROUP BY.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.dmv;

import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftDMVClientCallback;
import com.elnovio.pl.perfdownload.platform.collector.query.ColumnDefinitions;

import java.util.List;

public class AppServerActiveSessionsReader extends ActiveSessionsReader
{
  private static ColumnDefinitions COLUMNS;

  static
  {
    COLUMNS = new ColumnDefinitions();
    COLUMNS.addColumn("ec.client_net_address", "client_net_address");
    COLUMNS.addColumn("es.program_name", "program_name");
    COLUMNS.addColumn("es.host_name", "host_name");
    COLUMNS.addColumn("es.login_name", "login_name");
    COLUMNS = addCommonColumns(COLUMNS);
  }

  public AppServerActiveSessionsReader()
  {
    super(COLUMNS);
  }

  @Override
  protected String getQuery(final MicrosoftDMVClientCallback clientCallback, final List<Object> variables)
  {
    StringBuilder query = new StringBuilder(super.getQuery(clientCallback, variables));

    // Every non-aggregate column added in the static block is listed here. Adding one there
    // without adding it here makes the query invalid.
    query.append(" GROUP BY ec.client_net_address, es.program_name, es.host_name, es.login_name");

    return query.toString();
  }
}
