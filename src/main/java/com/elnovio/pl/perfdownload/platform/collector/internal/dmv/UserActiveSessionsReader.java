package com.elnovio.pl.perfdownload.platform.collector.internal.dmv;

import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftDMVClientCallback;
import com.elnovio.pl.perfdownload.platform.collector.query.ColumnDefinitions;

import java.util.List;

/**
 * Collects some data about active sessions categorized by user
 */
public class UserActiveSessionsReader extends ActiveSessionsReader {
  public UserActiveSessionsReader() {
    super(new ColumnDefinitions());
  }

  @Override
  protected String getQuery(MicrosoftDMVClientCallback clientCallback, List<Object> variables) {
    getColumns().addColumn(getUserExpression(clientCallback), "user_name");
    addCommonColumns(getColumns());
    // GROUP BY repeats the expression because SQL Server does not accept the "user_name" alias
    // there.
    return super.getQuery(clientCallback, variables) + " GROUP BY " + getUserExpression(clientCallback);
  }

  /**
   * Helper function which returns an expression to calculate user name property
   *
   * @param clientCallback - contains information regarding specific client data collection request offered by the user
   * @return - an expression which returns the part of CONTEXT_INFO after the first '_', or 'UNKNOWN' if there is none
   */
  private String getUserExpression(MicrosoftDMVClientCallback clientCallback) {
    String varcharKind = clientCallback.isDatabaseConfiguredForUnicodeColumns() ? "NVARCHAR" : "VARCHAR";
    // RIGHT with LEN minus the position of the first '_' keeps everything after that underscore.
    // For "abc_def_g", LEN is 9 and CHARINDEX is 4, so RIGHT takes 5 characters and gives "def_g".
    return "CASE CHARINDEX('_', CONVERT(" + varcharKind + "(128), CONTEXT_INFO)) WHEN 0 " +
          "THEN 'UNKNOWN' " +
          "ELSE RIGHT(CONVERT(" + varcharKind + "(128), CONTEXT_INFO), " +
          "LEN(CONVERT(" + varcharKind + "(128), CONTEXT_INFO)) -  CHARINDEX('_', " +
          "CONVERT(" + varcharKind + "(128), CONTEXT_INFO))) END";
  }
}
