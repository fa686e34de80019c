package com.elnovio.pl.perfdownload.platform.collector.internal.dmv;

import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftDMVClientCallback;
import com.elnovio.pl.perfdownload.platform.collector.query.ColumnDefinitions;

import java.util.List;

/**
 * Collects some data about active sessions categorized by action
 */
public class ActionActiveSessionsReader extends ActiveSessionsReader {
  /**
   * Starts with an empty column set. The action column and the common aggregates are added in
   * getQuery, so the action column comes first in the select list.
   */
  public ActionActiveSessionsReader() {
    super(new ColumnDefinitions());
  }

  @Override
  protected String getQuery(MicrosoftDMVClientCallback clientCallback, List<Object> variables) {
    getColumns().addColumn(getActionExpression(clientCallback), "action");
    addCommonColumns(getColumns());
    // GROUP BY repeats the whole expression rather than the alias "action", because SQL Server
    // does not accept select-list aliases in GROUP BY.
    return super.getQuery(clientCallback, variables) + " GROUP BY " + getActionExpression(clientCallback);
  }

  /**
   * Helper function which returns an expression to calculate the action property
   *
   * @param clientCallback - contains information regarding specific client data collection request offered by the user
   * @return - an expression which returns the part of CONTEXT_INFO before the first '_', or 'UNKNOWN' if there is none
   */
  private String getActionExpression(MicrosoftDMVClientCallback clientCallback) {
    String varcharKind = clientCallback.isDatabaseConfiguredForUnicodeColumns() ? "NVARCHAR" : "VARCHAR";
    // CONTEXT_INFO is binary, so it is read as 128 characters of the kind the database uses. For
    // example, "Batch_xyz" gives "Batch", and a value with no '_' gives 'UNKNOWN'.
    return "CASE CHARINDEX('_', CONVERT(" + varcharKind + "(128), CONTEXT_INFO)) WHEN 0 THEN 'UNKNOWN' ELSE LEFT(" +
          "CONVERT(" + varcharKind + "(128), CONTEXT_INFO), CHARINDEX('_', CONVERT(" + varcharKind + "(128), CONTEXT_INFO)) - 1) END";
  }
}
