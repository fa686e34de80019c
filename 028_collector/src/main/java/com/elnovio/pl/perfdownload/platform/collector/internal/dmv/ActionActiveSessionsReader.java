/*
 * Reads SQL Server session totals per action. The action is taken from CONTEXT_INFO and placed
 * ahead of the shared aggregate columns. The base query is then extended with a GROUP BY on that
 * same expression.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.dmv;

import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftDMVClientCallback;
import com.elnovio.pl.perfdownload.platform.collector.query.ColumnDefinitions;

import java.util.List;

public class ActionActiveSessionsReader extends ActiveSessionsReader
{
  private static ColumnDefinitions COLUMNS;

  /**
   * The action is the text before the first underscore of CONTEXT_INFO, so 'Load_42' gives 'Load'.
   * With no underscore, CHARINDEX returns 0 and the value is 'UNKNOWN'.
   */
  public static final String ACTION_EXPRESSION = "CASE CHARINDEX('_', CONVERT(VarChar(128), CONTEXT_INFO)) WHEN 0 THEN 'UNKNOWN' ELSE LEFT(CONVERT(VarChar(128), CONTEXT_INFO), CHARINDEX('_', CONVERT(VarChar(128), CONTEXT_INFO)) - 1) END";

  static
  {
    COLUMNS = new ColumnDefinitions();
    COLUMNS.addColumn(ACTION_EXPRESSION, "action");
    COLUMNS = addCommonColumns(COLUMNS);
  }

  public ActionActiveSessionsReader()
  {
    super(COLUMNS);
  }

  @Override
  protected String getQuery(final MicrosoftDMVClientCallback clientCallback, final List<Object> variables)
  {
    StringBuilder query = new StringBuilder(super.getQuery(clientCallback, variables));

    // The full expression is repeated because SQL Server does not accept a column alias in GROUP
    // BY.
    query.append(" GROUP BY ").append(ACTION_EXPRESSION);

    return query.toString();
  }
}
