/*
 * Builds a database performance report from two AWR snapshots as a single-phase batch process and
 * stores the outcome in a DBPerfReport entity. The constructor keeps the optional argument array,
 * checkInitialConditions validates it, and doWork resolves the snapshots through AwrSnapshots,
 * commits the report as RUNNING, then downloads the AWR zip into the report's blob. It ends with a
 * second commit as SUCCESS or FAILED. One bundle is shared by all commits, so the same report row
 * is updated in place.
 */
package com.elnovio.pl.system.database.awr;

import com.google.common.base.Throwables;
import com.google.common.io.Files;
import com.elnovio.pl.system.batchprocessing.SinglePhaseBatchProcess;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.exception.BatchProcessException;
import com.elnovio.pl.system.exception.ParameterTypeException;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.util.DateFormatUtil;

import entity.DBPerfReport;

import gw.api.database.AWRReportUserSettings;
import gw.api.database.DatabaseSnapshotInfo;
import gw.api.locale.DisplayKey;
import gw.api.tools.PerfReportHelper;
import gw.api.util.DateUtil;
import gw.i18n.DateTimeFormat;
import gw.lang.Blob;
import gw.pl.persistence.core.Bundle;

import java.io.File;
import java.text.Format;

import typekey.BatchProcessType;

public class AWRReportBatchProcess extends SinglePhaseBatchProcess
{
  private Object[] _args;

  /**
   * @param batchProcessType - The type of the batch process, what kind of processing it is.
   * @param args - optional first arg is the AWRReportUserSettings; an empty array is treated as no arguments
   */
  public AWRReportBatchProcess( BatchProcessType batchProcessType, Object[] args )
  {
    super( batchProcessType );
    // An empty array is stored as null, so "no arguments" has one representation; for example new
    // Object[0] becomes null, while null or a one-element array is kept as given.
    _args = args == null || args.length > 0 ? args : null;
  }

  /**
   * @exception ParameterTypeException - if the arguments do not match expected.
   */
  public boolean checkInitialConditions()
  {
    Object[] args = _args;
    // A null argument array passes, and any non-null array must hold exactly one
    // AWRReportUserSettings; two elements, or one element of another type, throw
    // ParameterTypeException.
    if ( null != _args && (1 != args.length || ! (args[0] instanceof AWRReportUserSettings))) {
      throw new ParameterTypeException( "First argument to DataBaseBatchProcess, if provided, must be AWRReportUserSettingsFactory", new BatchProcessException(getType()) );
    }
    return true;
  }

  // ==============================================
  // Restricted, protected and private methods or classes
  // ==============================================

  @Override
  protected void doWork() 
  {
    final Bundle bundle = new EntityBundleImpl();

    DBPerfReport dbPerfReport = new DBPerfReport(bundle);
    dbPerfReport.setStartTime(DateUtil.currentDate());

    Format dateFormatter = DateFormatUtil.getOutputDateFormat( DateTimeFormat.SHORT, DateTimeFormat.SHORT );

    final AWRReportUserSettings awrReportUserSettings = (AWRReportUserSettings) _args[0];
    // invoke throws if either snapshot id is missing or the pair spans a restart; that happens
    // before the first commit, so no report row is saved in that case.
    final AwrSnapshots snapshots = new AwrSnapshots(awrReportUserSettings).invoke();
    final DatabaseSnapshotInfo beginSnapshot = snapshots.getBeginSnapshot();
    final DatabaseSnapshotInfo endSnapshot = snapshots.getEndSnapshot();
    final DBAWRSupport awrSupport = snapshots.getAwrSupport();
    final DatabaseSnapshotInfo[] availableSnapshots = snapshots.getAvailableSnapshots();
    dbPerfReport.setDescription(DisplayKey.get("Java.InternalTools.InfoPages.OracleAWR.ReportDescription") 
            + ", "
            + DisplayKey.get("Web.InternalTools.InfoPages.OracleAWR.FromTo", beginSnapshot.getId(),
              dateFormatter.format(beginSnapshot.getSnapTime()),
              endSnapshot.getId(),
              dateFormatter.format(endSnapshot.getSnapTime())));
    dbPerfReport.setStatus(PerfReportHelper.DBPerfReportStatus.RUNNING.getValue());
    // This first commit saves the report as RUNNING before the download, which can take long, so
    // the row exists while the work is in progress.
    bundle.commit();

    File zipFile = null;
    try {
      zipFile = awrSupport.downloadAWRInfo(awrReportUserSettings, beginSnapshot, endSnapshot, availableSnapshots);
      PLLoggerCategory.SERVER_DATABASE.info("Zip file generated " + zipFile);
      byte[] data = Files.toByteArray(zipFile);
      dbPerfReport.setEndTime(DateUtil.currentDate());
      dbPerfReport.setPerfDownload(new Blob(data));
      dbPerfReport.setStatus(PerfReportHelper.DBPerfReportStatus.SUCCESS.getValue());
      bundle.commit();
    }
    catch (Exception e) {
      // The failure recording has its own try so that an error while writing the report is only
      // logged and cannot hide the original exception, which is rethrown below.
      try {
        dbPerfReport.setEndTime(DateUtil.currentDate());
        dbPerfReport.setStatus(PerfReportHelper.DBPerfReportStatus.FAILED.getValue());
        dbPerfReport.setErrorMessages("Error creating AWR Info download file"
            + "\nStart time: " +  dbPerfReport.getStartTime()
            + "\nEnd time:  " +  dbPerfReport.getEndTime()
            + "\nReport description:  " +  dbPerfReport.getDescription()
            + "\nException message:  " +  e.getMessage()
            + "\nStack trace:\n" + Throwables.getStackTraceAsString(e));
        bundle.commit();
      } catch (Throwable t) {
        PLLoggerCategory.SERVER_DATABASE.error("Error writing DBPerfReport bean with error message.", t);
      }
      PLLoggerCategory.SERVER_DATABASE.error("Error creating AWR Info download file", e);
      throw new RuntimeException("Error creating AWR Info download file", e);
    }
    finally {
      // zipFile is still null when downloadAWRInfo itself failed; otherwise the temporary zip is
      // removed on both success and failure, and a failed delete is only logged.
      if (zipFile != null) {
        if (!zipFile.delete()) {
          PLLoggerCategory.SERVER_DATABASE.info("Failed to delete zip file: " + zipFile.getAbsolutePath());
        }
      }
    }
  }
}
