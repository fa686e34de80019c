/*
 * Batch process that builds a PostgreSQL performance report as bytes. checkInitialConditions must
 * run first, because it checks that the current database is PostgreSQL and takes the run options
 * from the single constructor argument. generateReportImpl then feeds those options into a client
 * callback, takes a snapshot with a PostgreSQL collector through an executor that heeds
 * termination requests, and prints the snapshot's zip bytes as an HTML report into an in-memory
 * zip.
 */
package com.elnovio.pl.system.database.postgresqlperfinfo;

import com.elnovio.pl.perfdownload.platform.analyzer.html2.InMemoryZipHtmlAppBuilderOutputHandler;
import com.elnovio.pl.perfdownload.platform.analyzer.internal.postgresqlperfinfo.PostgreSQLPerfReportPrinter;
import com.elnovio.pl.perfdownload.platform.collector.PerfDownloadHelper;
import com.elnovio.pl.perfdownload.platform.collector.postgresqlperfinfo.PostgreSQLPerfInfoCollector;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.perfdownload.AppPDQueryExecutor;
import com.elnovio.pl.system.database.perfdownload.AppPostgreSQLPerfInfoClientCallback;
import com.elnovio.pl.system.database.perfdownload.PerfReportBatchProcessBase;
import com.elnovio.pl.system.database.perfdownload.TerminateRequestAwarePDQueryExecutor;
import com.elnovio.pl.system.exception.BatchProcessException;
import com.elnovio.pl.system.exception.ParameterTypeException;

import gw.api.system.PLLoggerCategory;

import java.io.IOException;

import typekey.BatchProcessType;

public class PostgreSQLPerfInfoBatchProcess extends PerfReportBatchProcessBase {

  private final Object[] _args;
  /**
   * Stays null until checkInitialConditions succeeds, so getReportDescription and
   * generateReportImpl depend on that call having run.
   */
  private PostgreSQLPerfInfoParams _runParms;

  public PostgreSQLPerfInfoBatchProcess(BatchProcessType batchProcessType, Object[] args) {
    super(batchProcessType);
    _args = args;
  }

  @Override
  public boolean checkInitialConditions() {
    if (!DBType.getCurrentType().isPostgreSQL()) {
      throw new IllegalStateException("This batch process can only be run on a PostgreSQL database");
    }

    // Exactly one argument is accepted. A null array, an empty one or one with extra elements is
    // rejected here, before the type of the first element is checked.
    if (_args == null || _args.length != 1) {
      throw new ParameterTypeException(getClass().getSimpleName() + " requires a parameter of type " + PostgreSQLPerfInfoParams.class.getSimpleName(), new BatchProcessException(getType()));
    } else if (!(_args[0] instanceof PostgreSQLPerfInfoParams)) {
      throw new ParameterTypeException("First argument to " + getClass().getSimpleName() + " must be of type " + PostgreSQLPerfInfoParams.class.getSimpleName(), new BatchProcessException(getType()));
    } else {
      _runParms = (PostgreSQLPerfInfoParams) _args[0];
    }

    return true;
  }

  @Override
  public String getReportDescription() {
    return _runParms.getDescription();
  }

  @Override
  protected byte[] generateReportImpl() throws IOException {

    // A new callback is built for each report, so its cached database name and snapshot time come
    // from this run only.
    AppPostgreSQLPerfInfoClientCallback clientCallback = new AppPostgreSQLPerfInfoClientCallback(_runParms.isIncludeDBStatistics(), _runParms.isReadAutoExplainPlansFromLogs(), _runParms.getLogFilesToRead());

    byte[] zipBytesOfSnapshot;
    // Queries run through a wrapper that is given this::isTerminateRequested, so a stop request on
    // the batch process is visible to the snapshot's queries.
    TerminateRequestAwarePDQueryExecutor threadedPDQueryExecutor = new TerminateRequestAwarePDQueryExecutor(
        new AppPDQueryExecutor(), this::isTerminateRequested);

    // The snapshot is an in-memory zip byte array, which becomes the input to the report printer
    // below.
    zipBytesOfSnapshot = PerfDownloadHelper.takeSnapshot(
        threadedPDQueryExecutor,
        new PostgreSQLPerfInfoCollector(),
        clientCallback);


    // Everything the printer writes goes into this handler under the name PostgreSQLPerfReport,
    // and no file is written.
    InMemoryZipHtmlAppBuilderOutputHandler outputHandler = new InMemoryZipHtmlAppBuilderOutputHandler("PostgreSQLPerfReport");
    try {
      PostgreSQLPerfReportPrinter printer = new PostgreSQLPerfReportPrinter(zipBytesOfSnapshot, outputHandler, PLLoggerCategory.SERVER_DATABASE_PERF_REPORT);
      printer.print();

      PLLoggerCategory.SERVER_DATABASE_PERF_REPORT.info("Report printer completed");
    } finally {
      outputHandler.close();
    }

    return outputHandler.getByteArrayOutputStream().toByteArray();
  }
}
