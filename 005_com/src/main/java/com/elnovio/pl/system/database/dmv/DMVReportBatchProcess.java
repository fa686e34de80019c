/*
 * Runs a batch job that takes a SQL Server DMV performance snapshot, turns it into a zipped HTML
 * report and records the outcome on a DBPerfReport row. checkInitialConditions must run before
 * doWork, because it is the only place that sets _runParms, which doWork and takeSnapshot read.
 * doWork commits the row as running, builds the snapshot and then the report entirely in memory,
 * and commits again with either the report blob and a success status or the failure details. On
 * failure it also rethrows. generateReport is static and works on any snapshot zip bytes.
 */
package com.elnovio.pl.system.database.dmv;

import com.google.common.base.Throwables;
import com.elnovio.pl.perfdownload.platform.analyzer.PDAnalyzerParameters;
import com.elnovio.pl.perfdownload.platform.analyzer.PDSnapshotAnalyzeTime;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.InMemoryZipHtmlAppBuilderOutputHandler;
import com.elnovio.pl.perfdownload.platform.analyzer.internal.dmv.MicrosoftDMVData;
import com.elnovio.pl.perfdownload.platform.analyzer.internal.dmv.SQLServerPerfReportPrinter;
import com.elnovio.pl.perfdownload.platform.collector.PerfDownloadHelper;
import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftDMVCollector;
import com.elnovio.pl.system.batchprocessing.SinglePhaseBatchProcess;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.perfdownload.AppMicrosoftDMVClientCallback;
import com.elnovio.pl.system.database.perfdownload.AppPDQueryExecutor;
import com.elnovio.pl.system.exception.BatchProcessException;
import com.elnovio.pl.system.exception.ParameterTypeException;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import entity.DBPerfReport;

import gw.api.locale.DisplayKey;
import gw.api.tools.PerfReportHelper;
import gw.api.util.DateUtil;
import gw.lang.Blob;
import gw.pl.persistence.core.Bundle;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.json.simple.parser.ParseException;

import typekey.BatchProcessType;

public class DMVReportBatchProcess extends SinglePhaseBatchProcess {
  private Object[] _args = null;
  DMVReportParams _runParms;

  public DMVReportBatchProcess(BatchProcessType batchProcessType, Object[] args) {
    super(batchProcessType);
    // An empty argument array is stored as null, so an empty array and a null array are rejected
    // the same way by checkInitialConditions.
    _args = (args == null || args.length > 0) ? args : null;
  }

  @Override
  public boolean checkInitialConditions() {
    if (_args == null) {
      throw new ParameterTypeException("DMVReportBatchProcess requires a parameter of type DMVReportParams",
         new BatchProcessException(getType()));
    }
    // Only a single DMVReportParams argument is accepted. Any other count or type throws, so this
    // method never returns false.
    if (1 == _args.length && _args[0] instanceof DMVReportParams) {
      _runParms = (DMVReportParams) _args[0];
      return true;
    }
    else {
      throw new ParameterTypeException("First argument to DMVReportBatchProcess, if provided, must be DMVReportParams",
         new BatchProcessException(getType()));
    }
  }

  @Override
  protected void doWork() {
    Bundle bundle = new EntityBundleImpl();
    DBPerfReport dbPerfReport = new DBPerfReport(bundle);

    // Set the start time and status.
    dbPerfReport.setStartTime(DateUtil.currentDate());
    // The suffix picks a message variant; for example, a run that includes statistics and no query
    // store rows uses the key ending ".None.WithStats".
    String statsKeySuffix = _runParms.isIncludeDBStatistics() ? ".WithStats" : ".WithoutStats";
    String description;
    if (!_runParms.isFetchQueryStoreRows()) {
      description = DisplayKey.get("Java.InternalTools.InfoPages.DMV.PerfDownloadDescription.None" + statsKeySuffix);
    }
    else
      if (_runParms.getEndIntervalID() - _runParms.getBeginIntervalID() == 0) {
        description = DisplayKey.get("Java.InternalTools.InfoPages.DMV.PerfDownloadDescription.Single" + statsKeySuffix, _runParms.getEndIntervalID());

      }
      else {
        description = DisplayKey.get("Java.InternalTools.InfoPages.DMV.PerfDownloadDescription.Range" + statsKeySuffix, _runParms.getBeginIntervalID(), _runParms.getEndIntervalID());
      }
    dbPerfReport.setDescription(description);
    dbPerfReport.setStatus(PerfReportHelper.DBPerfReportStatus.RUNNING.getValue());
    // This first commit stores the running row before the snapshot starts, so a row exists even if
    // later steps fail.
    bundle.commit();

    try {
      // The snapshot is a zip held as bytes, and it is passed straight to the report builder.
      byte[] zipBytesOfSnapshot = takeSnapshot();
      byte[] reportBytes = generateReport(zipBytesOfSnapshot);
      dbPerfReport.setEndTime(DateUtil.currentDate());
      dbPerfReport.setPerfDownload(new Blob(reportBytes));
      dbPerfReport.setStatus(PerfReportHelper.DBPerfReportStatus.SUCCESS.getValue());
      bundle.commit();
    }
    catch (Exception e) {
      // The failure record is saved in its own try block, so a failed save is logged and attached
      // to the original exception as suppressed, and the original is still thrown.
      try {
        // Save the end time and a failure status to explain this case
        dbPerfReport.setEndTime(DateUtil.currentDate());
        dbPerfReport.setStatus(PerfReportHelper.DBPerfReportStatus.FAILED.getValue());
        dbPerfReport.setErrorMessages("Error creating DMV Info download file"
           + "\nStart time: " + dbPerfReport.getStartTime()
           + "\nEnd time:  " + dbPerfReport.getEndTime()
           + "\nReport description:  " + dbPerfReport.getDescription()
           + "\nException message:  " + e.getMessage()
           + "\nStack trace:\n" + Throwables.getStackTraceAsString(e));
        bundle.commit();
      }
      catch (Throwable t) {
        // Note the error we can't write to the database
        PLLoggerCategory.SERVER_DATABASE.error(DisplayKey.get("Java.InternalTools.InfoPages.DBPerfReport.ErrorWritingReport"), t);
        e.addSuppressed(t);
      }
      PLLoggerCategory.SERVER_DATABASE.error(DisplayKey.get("Java.InternalTools.InfoPages.DMV.DownloadError"), e);
      // Also throw a RuntimeException so that our batchjob gets marked as failed and not completed
      // If we fail to handle the error message we might lose this exception chain and thus lose the batchjob info.
      throw new RuntimeException(DisplayKey.get("Java.InternalTools.InfoPages.DMV.DownloadError"), e);
    }
  }

  /**
   * The report is written into an in-memory zip handler, and the handler is closed before its
   * buffer is read, so the bytes are taken only after all output is written.
   */
  public static byte[] generateReport(byte[] zipBytesOfSnapshot) throws IOException {
     InMemoryZipHtmlAppBuilderOutputHandler outputHandler =
        new InMemoryZipHtmlAppBuilderOutputHandler("SQLServerPerfReport");

     generatePerfReport(zipBytesOfSnapshot, outputHandler);
     outputHandler.close();
     ByteArrayOutputStream out = outputHandler.getByteArrayOutputStream();
     return out.toByteArray();
  }

  private byte[] takeSnapshot() {
    AppMicrosoftDMVClientCallback clientCallback;
    // Only the query store variant passes the begin and end interval IDs to the callback; the
    // other constructor receives false in their place.
    if (_runParms.isFetchQueryStoreRows()) {
      clientCallback = new AppMicrosoftDMVClientCallback(_runParms.isIncludeDBStatistics(),
        _runParms.getBeginIntervalID(), _runParms.getEndIntervalID(), true,
        null, null);
    }
    else {
      clientCallback = new AppMicrosoftDMVClientCallback(_runParms.isIncludeDBStatistics(),
        false, true,
        null, null);
    }
    return PerfDownloadHelper.takeSnapshot(new AppPDQueryExecutor(), new MicrosoftDMVCollector(), clientCallback);
  }

  /**
   * The same snapshot bytes are read twice: once through a ZipInputStream to build the analyzed
   * snapshot, and once raw for the printer. Checked IOException and ParseException are rethrown
   * unchecked, so they reach the catch block in doWork.
   */
  private static void generatePerfReport(byte[] zipBytesOfSnapshot, InMemoryZipHtmlAppBuilderOutputHandler outputHandler) {
    try (ZipInputStream zis = new ZipInputStream( new ByteArrayInputStream(zipBytesOfSnapshot))) {
      PDSnapshotAnalyzeTime snapshotBeingAnalyzed = new PDSnapshotAnalyzeTime(zis);
      try (ByteArrayInputStream  rawPDData = new ByteArrayInputStream(zipBytesOfSnapshot)) {
        new SQLServerPerfReportPrinter(outputHandler,
                new MicrosoftDMVData(snapshotBeingAnalyzed, new PDAnalyzerParameters()),          
                rawPDData)
                .print();
            
      }
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    catch (ParseException e) {
      throw new RuntimeException(e);
    }
  }
}
