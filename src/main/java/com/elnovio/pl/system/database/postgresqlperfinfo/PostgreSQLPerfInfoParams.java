/*
 * Serializable holder for the options of one PostgreSQL performance report run: whether to include
 * database statistics, whether to read auto-explain plans from logs, and which log files to read.
 * The constructor also builds a localized description from the current date and time and the
 * statistics flag, and the getters expose it unchanged.
 */
package com.elnovio.pl.system.database.postgresqlperfinfo;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.locale.DisplayKey;
import gw.i18n.DateTimeFormat;

import java.io.Serializable;
import java.util.List;

public class PostgreSQLPerfInfoParams implements Serializable {
  private final boolean _includeDBStatistics;
  private final String _description;
  private final boolean _readAutoExplainPlansFromLogs;
  /**
   * The caller's list is stored as given, with no copy, so later changes the caller makes to that
   * list are visible here.
   */
  private final List<String> _logFilesToRead;

  public PostgreSQLPerfInfoParams(boolean includeDBStatistics, boolean readAutoExplainPlansFromLogs, List<String> logFilesToRead) {
    _includeDBStatistics = includeDBStatistics;
    _readAutoExplainPlansFromLogs = readAutoExplainPlansFromLogs;
    _logFilesToRead = logFilesToRead;

    // Calculate default description
    String dateTime = MetadataDependencies.getCurrentLocaleProvider().getCurrentLocale().getOutputDateFormat(
        DateTimeFormat.MEDIUM, DateTimeFormat.MEDIUM).format(PLDependencies.getSystemClock().getDateTime());

    // The formatted time and the statistics flag are passed as the display key's arguments, in
    // that order.
    _description = DisplayKey.get(
        "Web.InternalTools.InfoPages.PostgreSQLPerfInfo.PerfDownloadDescription"
        , dateTime
        , _includeDBStatistics);
  }

  public boolean isIncludeDBStatistics() {
    return _includeDBStatistics;
  }

  public String getDescription() {
    return _description;
  }

  public boolean isReadAutoExplainPlansFromLogs() {
    return _readAutoExplainPlansFromLogs;
  }

  public List<String> getLogFilesToRead() {
    return _logFilesToRead;
  }
}
