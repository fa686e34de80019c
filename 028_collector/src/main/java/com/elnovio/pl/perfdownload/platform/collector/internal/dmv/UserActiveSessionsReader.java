/*
 * Reads active sessions as the parent reader does, but adds a user_name column taken from each
 * session's CONTEXT_INFO and groups the rows by that user. The static block builds the column list
 * once. It puts user_name first, then replaces COLUMNS with the result of addCommonColumns. The
 * constructor passes that list to the parent, and getQuery adds a GROUP BY to the end of the
 * parent's query text.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.dmv;

import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftDMVClientCallback;
import com.elnovio.pl.perfdownload.platform.collector.query.ColumnDefinitions;

import java.util.List;

/**
 * Class which extends ActiveSessionsReader but groups by user as well.
 * 
 */
public class UserActiveSessionsReader extends ActiveSessionsReader {

  private static ColumnDefinitions COLUMNS;

  /** Extracts the user name following the first '_' of the session's CONTEXT_INFO, or 'UNKNOWN'. */
  public static final String USER_EXPRESSION =
      "CASE CHARINDEX('_', CONVERT(VarChar(128), CONTEXT_INFO)) WHEN 0 THEN 'UNKNOWN' ELSE RIGHT(CONVERT(VarChar(128), CONTEXT_INFO), LEN(CONVERT(VarChar(128), CONTEXT_INFO)) - "
          + " CHARINDEX('_', CONVERT(VarChar(128), CONTEXT_INFO))) END";

  static {
    COLUMNS = new ColumnDefinitions();

    // Worked case: if CONTEXT_INFO converts to 'ab_cd', CHARINDEX returns 3 and LEN returns 5, so
    // RIGHT keeps the last 2 characters, 'cd'. A value with no '_' yields 'UNKNOWN'.
    COLUMNS.addColumn(USER_EXPRESSION, "user_name");

    // Add all the common columns
    COLUMNS = addCommonColumns(COLUMNS);
  }

  public UserActiveSessionsReader() {
    super(COLUMNS);
  }

  @Override
  protected String getQuery(MicrosoftDMVClientCallback clientCallback, List<Object> variables) {
    StringBuilder query = new StringBuilder(super.getQuery(clientCallback, variables));

    // The GROUP BY repeats USER_EXPRESSION word for word, because SQL Server does not accept a
    // SELECT alias in GROUP BY. Both texts must change together. The clause goes on the end of the
    // parent's text, so that text has to end where a GROUP BY is valid.
    query.append(" GROUP BY CASE CHARINDEX('_', CONVERT(VarChar(128), CONTEXT_INFO)) WHEN 0 THEN 'UNKNOWN' ELSE RIGHT(CONVERT(VarChar(128), CONTEXT_INFO), LEN(CONVERT(VarChar(128), CONTEXT_INFO)) - "
        + " CHARINDEX('_', CONVERT(VarChar(128), CONTEXT_INFO))) END");

    return query.toString();
  }
}
