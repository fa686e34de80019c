/*
 * Configuration callback for a PostgreSQL collection run. It fixes the database type as POSTGRESQL
 * and carries three choices set at construction: whether to include database statistics, whether
 * to read auto-explain plans from logs, and which log files to read. Subclasses report whether
 * pg_stat_statements is installed.
 */
package com.elnovio.pl.perfdownload.platform.collector.postgresqlperfinfo;

import com.elnovio.pl.perfdownload.platform.collector.internal.DBPerfInfoDownloadClientCallback;
import com.elnovio.pl.perfdownload.platform.collector.internal.DBType;
import com.elnovio.pl.perfdownload.platform.collector.runtime.RuntimeEnvironmentInfoDownloadClientCallback;

import java.util.List;

public abstract class PostgreSQLPerfInfoClientCallback implements DBPerfInfoDownloadClientCallback, RuntimeEnvironmentInfoDownloadClientCallback {

  private final boolean _isIncludeDatabaseStatistics;

  private final boolean _readAutoExplainPlansFromLogs;

  private final List<String> _logFilesToRead;

  public PostgreSQLPerfInfoClientCallback(
      boolean isIncludeDatabaseStatistics,
      boolean readAutoExplainPlansFromLogs,
      List<String> logFilesToRead) {
    _isIncludeDatabaseStatistics = isIncludeDatabaseStatistics;
    _readAutoExplainPlansFromLogs = readAutoExplainPlansFromLogs;
    // The list is stored as given, with no copy or null check, so later changes by the caller show
    // through the getter.
    _logFilesToRead = logFilesToRead;
  }

  @Override
  public final DBType getDatabaseType() {
    return DBType.POSTGRESQL;
  }

  @Override
  public final boolean isIncludeDatabaseStatistics() {
    return _isIncludeDatabaseStatistics;
  }

  public boolean isReadAutoExplainPlansFromLogs() {
    return _readAutoExplainPlansFromLogs;
  }

  public List<String> getLogFilesToRead() {
    return _logFilesToRead;
  }

  public abstract boolean isPgStatStatementsExtensionInstalled();

}
