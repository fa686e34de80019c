/*
 * Runs an Oracle AWR report as a batch process, taking one AWRReportUserSettings argument.
 * checkInitialConditions validates the database type and the argument, then resolves the begin,
 * end and available snapshots and the AWR support object. getReportDescription and
 * generateReportImpl read those fields, so that check has to pass first. The report bytes come
 * from a zip file that is deleted after it is read.
 */
package com.elnovio.pl.system.database.awr;

import com.google.common.io.Files;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.perfdownload.PerfReportBatchProcessBase;
import com.elnovio.pl.system.exception.BatchProcessException;
import com.elnovio.pl.system.exception.ParameterTypeException;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.util.DateFormatUtil;

import gw.api.database.AWRReportUserSettings;
import gw.api.database.DatabaseSnapshotInfo;
import gw.api.locale.DisplayKey;
import gw.i18n.DateTimeFormat;

import java.io.File;
import java.io.IOException;
import java.text.Format;

import typekey.BatchProcessType;

public class AWRReportBatchProcess extends PerfReportBatchProcessBase {

  private final Object[] _args;

  /**
   * User preference data for running this report passed to the batch process
   */
  private AWRReportUserSettings _awrReportUserSettings;

  private AwrSnapshots _awrSnapshots;
  private DBAWRSupport _awrSupport;

  public AWRReportBatchProcess(
      BatchProcessType batchProcessType,
      Object[] args) {
    super(batchProcessType);
    // Empty argument arrays become null, so no arguments and an empty array both end in the same
    // "requires a parameter" exception.
    _args = ((args != null) && (args.length > 0)) ? args : null;
  }

  @Override
  public boolean checkInitialConditions() {

    if(!DBType.getCurrentType().isOracle()) {
      throw new IllegalStateException("This batch process can only be run on an Oracle database");
    }

    // Exactly one argument is accepted; none, or two or more, fall through to the exception below.
    if ((_args != null) && (_args.length == 1)) {
      if (!(_args[0] instanceof AWRReportUserSettings)) {
        throw new ParameterTypeException("First argument to " + getClass().getSimpleName() + " must be of type " + AWRReportUserSettings.class.getSimpleName() + "",
            new BatchProcessException(
                getType()));
      }
      this._awrReportUserSettings = (AWRReportUserSettings) _args[0];

      // Snapshot lookup happens here, before generation, so the description and the download both
      // use the same begin and end snapshots.
      _awrSnapshots = new AwrSnapshots(_awrReportUserSettings).invoke();
      this._awrSupport = _awrSnapshots.getAwrSupport();

      return true;
    }

    throw new ParameterTypeException(getClass().getSimpleName() + " requires a parameter of type " + AWRReportUserSettings.class.getSimpleName() + "",
        new BatchProcessException(
            getType()));
  }

  @Override
  public String getReportDescription() {
    Format dateFormat = DateFormatUtil.getOutputDateFormat(DateTimeFormat.SHORT, DateTimeFormat.SHORT);

    DatabaseSnapshotInfo beginSnapshot = _awrSnapshots.getBeginSnapshot();
    DatabaseSnapshotInfo endSnapshot = _awrSnapshots.getEndSnapshot();
    // The text is the localized report description followed by the begin and end snapshot ids,
    // each with its snap time in short date and time format.
    return DisplayKey.get("Java.InternalTools.InfoPages.OracleAWR" +
                ".ReportDescription")
            + ", "
            + DisplayKey.get("Web" +
            ".InternalTools.InfoPages.OracleAWR.FromTo",
            beginSnapshot.getId(),
            dateFormat.format(beginSnapshot.getSnapTime()),
            endSnapshot.getId(),
            dateFormat.format(endSnapshot.getSnapTime()));
  }

  @Override
  protected byte[] generateReportImpl() throws IOException {
    File zipFile = null;
    try {
      DatabaseSnapshotInfo beginSnapshot = _awrSnapshots.getBeginSnapshot();
      DatabaseSnapshotInfo endSnapshot = _awrSnapshots.getEndSnapshot();
      DatabaseSnapshotInfo[] availableSnapshots = _awrSnapshots.getAvailableSnapshots();
      zipFile = _awrSupport.downloadAWRInfo(_awrReportUserSettings, beginSnapshot, endSnapshot, availableSnapshots);
      PLLoggerCategory.SERVER_DATABASE_PERF_REPORT.info("Zip file generated " + zipFile);
      return Files.toByteArray(zipFile);
    } finally {
      // The zip is removed whether reading it succeeded or threw, and a failed delete is only
      // logged. If the download itself threw, zipFile is still null and nothing is deleted.
      if (zipFile != null && !zipFile.delete()) {
        PLLoggerCategory.SERVER_DATABASE_PERF_REPORT.info("Failed to delete zip file: " + zipFile.getAbsolutePath());
      }
    }
  }
}
