/*
 * Collects auto_explain execution plans from PostgreSQL server logs into the AutoExplain chunk of
 * a perf download snapshot. takeAndSaveSnapshot runs a chain of checks: the client option, a
 * csvlog destination, JSON auto_explain format, an installed foreign data wrapper and a non-empty
 * list of log files. At the first check that fails it logs the reason and returns. When all pass,
 * a foreign data wrapper operator reads each selected log, and every AutoExplainRecord it yields
 * becomes one chunk row. setQueryExecutor must be called before taking a snapshot, because the
 * format checks and the wrapper helper both query through it.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.postgresqlperfinfo;

import com.elnovio.pl.perfdownload.platform.collector.PDQueryExecutor;
import com.elnovio.pl.perfdownload.platform.collector.internal.PDSnapshotCollectTime;
import com.elnovio.pl.perfdownload.platform.collector.internal.PDSnapshotTaker;
import com.elnovio.pl.perfdownload.platform.collector.internal.PDTableZipChunkCollectTime;
import com.elnovio.pl.perfdownload.platform.collector.postgresqlperfinfo.FdwExtension;
import com.elnovio.pl.perfdownload.platform.collector.postgresqlperfinfo.FdwHelper;
import com.elnovio.pl.perfdownload.platform.collector.postgresqlperfinfo.FdwOperator;
import com.elnovio.pl.perfdownload.platform.collector.postgresqlperfinfo.PostgreSQLPerfInfoClientCallback;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class AutoExplainPlanReader implements PDSnapshotTaker<PostgreSQLPerfInfoClientCallback> {

  /**
   * The local log reader also uses this chunk name and these column names to name the replaced zip
   * entry and write its header row, so both readers produce the same layout.
   */
  public static final String CHUNK_NAME = "AutoExplain";
  public static final String LOG_TIME_COLUMN = "log_time";
  public static final String DURATION_COLUMN = "duration";
  public static final String EXECUTION_PLAN_COLUMN = "execution";
  public static final String PARAMETERS_COLUMN = "parameters";

  private PDQueryExecutor _queryExecutor;

  @Override
  public void setQueryExecutor(PDQueryExecutor queryExecutor) {
    // With assertions enabled a second call fails, and the executor is needed by both SHOW queries
    // and the wrapper helper.
    assert _queryExecutor == null : "Query executor should only be set once";

    _queryExecutor = queryExecutor;
  }

  @Override
  public void takeAndSaveSnapshot(PostgreSQLPerfInfoClientCallback clientCallback, PDSnapshotCollectTime pdSnapshot) throws IOException {
    if (!clientCallback.isReadAutoExplainPlansFromLogs()) {
      clientCallback.getLogger().info("auto_explain info not read from the log. Either fdwExtension is not installed or user did not select the option");
      return;
    }

    if (!isLogFormatCSV()) {
      clientCallback.getLogger().info("Log format is not CSV. auto_explain plans will not be read.");
      return;
    }

    if (!isAutoExplainFormatJson()) {
      clientCallback.getLogger().info("auto_explain format is not JSON. auto_explain plans will not be read.");
      return;
    }

    FdwHelper fdwHelper = new FdwHelper(_queryExecutor, clientCallback.getProductCode());
    FdwExtension fdwExtension = fdwHelper.getInstalledFdwExtension();

    if (fdwExtension == FdwExtension.none) {
      clientCallback.getLogger().info("No known Foreign Data Wrapper extension installed. auto_explain plans will not be read.");
      return;
    }

    FdwOperator fdwOperator = fdwHelper.createFdwOperator(fdwExtension);

    List<String> logFilesToRead = clientCallback.getLogFilesToRead();

    if (logFilesToRead == null || logFilesToRead.isEmpty()) {
      clientCallback.getLogger().info("No log files were selected. auto_explain plans will not be read.");
      return;
    }

    PDTableZipChunkCollectTime chunkCollector = new PDTableZipChunkCollectTime(
            pdSnapshot,
            CHUNK_NAME,
            LOG_TIME_COLUMN,
            DURATION_COLUMN,
            EXECUTION_PLAN_COLUMN,
            PARAMETERS_COLUMN
    );

    for (String logFileToRead : logFilesToRead) {
      clientCallback.getLogger().info("Reading log file: {}", logFileToRead);

      // Rows are added in the order the operator reports records, one file after another, with
      // values in the order of the four column names given to the collector.
      fdwOperator.readAutoExplainPlans(logFileToRead, autoExplainRecord -> chunkCollector.addRow(
              null,
              autoExplainRecord.getLogTime().toString(),
              autoExplainRecord.getDurationMs().toPlainString(),
              autoExplainRecord.getExecJson(),
              autoExplainRecord.getParameters()
      ));
    }
 }

  private boolean isLogFormatCSV() {
    // A one-element array lets the row callback set the value from inside the lambda; if no row
    // comes back it stays empty and the check returns false.
    final String[] logDestination = { "" };

    _queryExecutor.executeQuery("SHOW log_destination", Collections.emptyList(), rs -> {
      logDestination[0] = rs.getString(1);
    });

    // log_destination can list several targets, so a value like "stderr,csvlog" also passes.
    return logDestination[0].contains("csvlog");
  }

  private boolean isAutoExplainFormatJson() {
    final String[] logFormat = { "" };

    _queryExecutor.executeQuery("SHOW auto_explain.log_format", Collections.emptyList(), rs -> {
      logFormat[0] = rs.getString(1);
    });

    // The comparison is exact, so any other setting, such as text, gives false.
    return logFormat[0].equals("json");
  }
}
