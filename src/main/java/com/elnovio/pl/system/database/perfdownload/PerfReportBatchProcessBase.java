/*
 * Runs one perf report generation as a batch process and records its outcome in a DBPerfReport
 * row. doWork creates the row as running and has the subclass build the report bytes. It then
 * marks the row as success, canceled or failed, and in every case stamps the end time and commits.
 * While the report is built, INFO messages on the perf report logger become the process's detailed
 * status, so progress logged by the report code shows up in the batch status.
 */
package com.elnovio.pl.system.database.perfdownload;

import com.google.common.base.Throwables;
import com.elnovio.logging.LoggingSystemProvider;
import com.elnovio.pl.system.batchprocessing.SinglePhaseBatchProcess;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import entity.DBPerfReport;

import gw.api.locale.DisplayKey;
import gw.api.tools.PerfReportHelper;
import gw.api.util.DateUtil;
import gw.lang.Blob;
import gw.logging.LogAppender;
import gw.logging.LogLevel;
import gw.logging.LogRecord;
import gw.pl.persistence.core.Bundle;

import java.io.IOException;

import typekey.BatchProcessType;

/**
 * Base implementation to support the various perf report download batch processes.
 */
public abstract class PerfReportBatchProcessBase extends SinglePhaseBatchProcess {
  /**
   * Written by the log appender and read by getDetailedStatus, possibly on different threads;
   * volatile makes the latest message visible to the reader. It stays null until the first INFO
   * message, and until then the base class status is shown.
   */
  private volatile String _detailedStatus;

  protected PerfReportBatchProcessBase(BatchProcessType batchProcessType) {
    super(batchProcessType);
  }

  protected abstract String getReportDescription();
  protected abstract byte[] generateReportImpl() throws IOException;

  @Override
  public boolean requestTermination() {
    super.requestTermination();
    // Always reports the request as accepted after passing it to the base class.
    return true;
  }

  @Override
  protected final void doWork() {
    // The column length of the description, used to cut descriptions so they fit. With a length of
    // 10, a 15-character description keeps its first 10 characters.
    int maxDescLength = DatabaseDependencies.getDatabase().getDataModel().getDBTable(DBPerfReport.TYPE.get())
                                            .getDBColumn(DBPerfReport.DESCRIPTION_PROP.getName())
                                            .getDataType().asPersistentDataType().getLength();
    Bundle bundle = new EntityBundleImpl();
    DBPerfReport dbPerfReport = new DBPerfReport(bundle);
    dbPerfReport.setStartTime(DateUtil.currentDate());
    String reportDescription = getReportDescription();
    if (reportDescription.length() > maxDescLength) {
      reportDescription = reportDescription.substring(0, maxDescLength);
    }
    dbPerfReport.setDescription(reportDescription);
    dbPerfReport.setStatus(PerfReportHelper.DBPerfReportStatus.RUNNING.getValue());

    // The appender is removed when this try block ends, before any catch or finally runs, so
    // messages logged from there no longer change the detailed status.
    try (PerfReportBatchProcessLogAppender _logAppender = new PerfReportBatchProcessLogAppender()) {
      PLLoggerCategory.SERVER_DATABASE_PERF_REPORT.info("Process starting...");
      byte[] reportBytes = generateReportImpl();
      PLLoggerCategory.SERVER_DATABASE_PERF_REPORT.info("Report was generated and serialized");
      dbPerfReport.setPerfDownload(new Blob(reportBytes));
      dbPerfReport.setStatus(PerfReportHelper.DBPerfReportStatus.SUCCESS.getValue());
    }
    catch (PerfDownloadReportTerminateRequestException terminateException) {
      dbPerfReport.setStatus(PerfReportHelper.DBPerfReportStatus.FAILED.getValue());
      String newDescription = DisplayKey.get("Java.InternalTools.InfoPages.DBPerfReport.CancelRequested")
                                + " " + dbPerfReport.getDescription();
      if (newDescription.length() > maxDescLength) {
        newDescription = newDescription.substring(0, maxDescLength);
      }
      dbPerfReport.setDescription(newDescription);
      String msg = "Perf report generation was canceled";
      dbPerfReport.setErrorMessages(msg);
      PLLoggerCategory.SERVER_DATABASE_PERF_REPORT.error(msg);
    }
    catch (Throwable th) {
      final Throwable t = th;
      // If recording the failure itself throws, that error is logged and added as suppressed to
      // the original exception, so the rethrown exception carries both.
      try {
        dbPerfReport.setStatus(PerfReportHelper.DBPerfReportStatus.FAILED.getValue());
        dbPerfReport.setErrorMessages("Error creating Perf Info download file\nStart time: " + dbPerfReport.getStartTime() + "\nEnd time:  " + dbPerfReport.getEndTime() +
              "\nReport description:  " + dbPerfReport.getDescription() +
              "\nException message:  " + t.getMessage() +
              "\nStack trace:\n" + Throwables.getStackTraceAsString(t));
      }
      catch (Throwable otherError) {
        PLLoggerCategory.SERVER_DATABASE_PERF_REPORT.error(DisplayKey.get("Java.InternalTools.InfoPages.DBPerfReport.ErrorWritingReport"), otherError);
        t.addSuppressed(otherError);
      }
      String msg = DisplayKey.get("Java.InternalTools.InfoPages.DBPerfReport.DownloadError");
      PLLoggerCategory.SERVER_DATABASE_PERF_REPORT.error(msg, t);
      throw new RuntimeException(msg, t);
    }
    finally
    {
      // Runs for every outcome, so the report row is committed with its end time even when an
      // exception is rethrown.
      dbPerfReport.setEndTime(DateUtil.currentDate());
      bundle.commit();
      PLLoggerCategory.SERVER_DATABASE_PERF_REPORT.info("Status has been saved and process is now complete");
    }
  }

  @Override
  public String getDetailedStatus() {
    return _detailedStatus == null ? super.getDetailedStatus() : _detailedStatus;
  }

  /**
   * Custom log appender to update the detailed batch status for status updates.
   */
  private class PerfReportBatchProcessLogAppender implements LogAppender, AutoCloseable {

    public PerfReportBatchProcessLogAppender() {
      LoggingSystemProvider.get().addAppender(PLLoggerCategory.SERVER_DATABASE_PERF_REPORT, this);
    }

    public void append(LogRecord record) {
      if (record.getLevel() == LogLevel.INFO) {
        // Only INFO records update the status; records at other levels are ignored.
        _detailedStatus = record.getMessage();
      }
    }

    @Override
    public void close() {
      LoggingSystemProvider.get().removeAppender(PLLoggerCategory.SERVER_DATABASE_PERF_REPORT, this);
    }
  }
}
