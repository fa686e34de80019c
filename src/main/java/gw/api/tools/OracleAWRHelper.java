package gw.api.tools;

import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.awr.AwrSnapshots;
import com.elnovio.pl.system.database.awr.DBAWRSupport;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.AlreadyRunningException;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.util.WebFileUtil;
import com.elnovio.pl.web.widget.WebMessage;

import gw.api.database.AWRReportUserSettings;
import gw.api.database.DatabaseSnapshotInfo;
import gw.api.locale.DisplayKey;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import typekey.BatchProcessType;

/**
 * Helper class for the Oracle AWR report information functionality.
 */
public class OracleAWRHelper extends PerfReportHelper
{
  private DatabaseSnapshotInfo[] _awrSnaps;
  private int _beginSnapIdx;
  private int _endSnapIdx;

  public static boolean dbSupportsAWR()
  {
    return DBType.getCurrentType().isOracle() ? true : false;
  }

  public OracleAWRHelper()
  {
    // Loads snapshots at construction, which expects a started database.
    this(true);
  }

  /**
   * Passing false builds the helper without touching the database. The snapshot array then stays
   * null until loadAwrSnapshots is called.
   */
  public OracleAWRHelper(boolean loadAWRSnapshots)
  {
    super(BatchProcessType.TC_ORAAWRREPORT);

    if (loadAWRSnapshots)
    {
      loadAwrSnapshots();
    }
  }

  /**
   * To make it a little simpler to support additional AWR-type reports, we'll download all of the relavent
   * report info here instead of going through a batch process and writing an errors.txt file to the server.
   */
  public void downloadAWRUnusedIndexInfo(boolean includeInstrumentationTables, boolean includeStagingTables, boolean includeTempTables, boolean includeTypelistTables)
  {
    // The first chosen snapshot is the end and the second is the begin. The scan stops at the
    // second, so further selections are ignored. Both are needed for the download and the cleanup
    // below.
    DatabaseSnapshotInfo beginSnap = null;
    DatabaseSnapshotInfo endSnap = null;
    int selected = 0;
    for (DatabaseSnapshotInfo snapshot : _awrSnaps)
    {
      if (snapshot.isSnapshotChosen())
      {
        selected++;

        if (selected == 1)
          endSnap = snapshot;
        if (selected == 2)
        {
          beginSnap = snapshot;
          break;
        }
      }
    }

    File zipFile;
    try
    {
      zipFile = getAWRSupport().downloadUnusedIndexInfo(beginSnap, endSnap, _awrSnaps,
              includeInstrumentationTables, includeStagingTables, includeTempTables,
              includeTypelistTables);
    }
    catch (Exception e)
    {
      // Any failure while building the file is rethrown unchecked, and no server-side cleanup runs
      // on this path.
      throw new RuntimeException("Error creating AWR Info download file", e);
    }

    try
    {
      WebFileUtil.copyFileToClient(zipFile, zipFile.getName(), "application/x-zip-compressed");
    }
    catch (java.io.IOException e)
    {
      throw new RuntimeException("Download of file failed", e);
    }
    finally
    {
      // The finally block removes the server-side AWR info for the pair whether or not the copy to
      // the client succeeded. These asserts only run when assertions are enabled.
      assert beginSnap != null;
      assert endSnap != null;
      getAWRSupport().deleteAWRInfo(beginSnap.getId(), endSnap.getId());
    }
  }

  public DatabaseSnapshotInfo[] getAWRSnapshots()
  {
    return _awrSnaps;
  }

  /**
   * Loads a list of available AWR snapshots.
   */
  public void loadAwrSnapshots()
  {
    // Initialize the snapshots to null in case there is a reason we cannot load
    _awrSnaps = null;
    // Checked only when assertions are enabled.
    assert DatabaseDependencies.getDatabase().isStarted();

    _awrSnaps = getAWRSupport().getAvailableSnapshots();
    // Problems are reported as page warnings, not exceptions. Callers see a null array or one
    // shorter than two.
    if (_awrSnaps == null)
    {
      // AWR is not set up correctly
      PLDependencies.getNavigator().getTopLocation().getWebMessageContext()
              .addMessage(new WebMessage(null, WebMessage.Severity.WARNING,
              DisplayKey.get("Java.InternalTools.InfoPages.OracleAWR.AWRNotSetUp")));
    }
    else if (_awrSnaps.length < 2)
    {
      // not enough snapshots to choose a begin and an end snapshot
      PLDependencies.getNavigator().getTopLocation().getWebMessageContext()
              .addMessage(new WebMessage(null, WebMessage.Severity.WARNING,
                      _awrSnaps.length == 0 ? // 0 or 1 snaps
                              DisplayKey.get("Java.InternalTools.InfoPages.OracleStatspack.NotEnoughSnapshots.NoSnapshots", "AWR")
                      :
                      DisplayKey.get("Java.InternalTools.InfoPages.OracleStatspack.NotEnoughSnapshots.OneSnapshot", "AWR", _awrSnaps[0].getId())
              ));
    }
  }

  private DBAWRSupport getAWRSupport()
  {
    return DatabaseDependencies.getDatabase().getDBSupport().getAWRSupport();
  }

  /**
   * Checks to see if the user if ready to download the AWR report
   * @param allowDifferentStartupTimes indicates whether or not begin and end snaps with different startup times are allowed
   * @return true if begin and end snapshots have been selected
   */
  public boolean isReadyToDownload(boolean allowDifferentStartupTimes)
  {
    if (_awrSnaps == null)
    {
      return false;
    }

    // The indices are reset on every call so an earlier selection cannot leak into this one.
    _beginSnapIdx = 0;
    _endSnapIdx = 0;
    int selected = 0; // tracks how many snapshots are currently selected

    for (int i = 0; i < _awrSnaps.length; i++)
    {
      DatabaseSnapshotInfo snapshot = _awrSnaps[i];
      if (snapshot.isSnapshotChosen())
      {
        selected++;

        // The first chosen index is the end and the second is the begin. Later selections increase
        // the count but leave both indices alone.
        if (selected == 1)
        {
          _endSnapIdx = i;
        }
        if (selected == 2)
        {
          _beginSnapIdx = i;
        }
      }
    }

    if (selected == 0)
    {
      return false;
    }

    // This is true only when exactly two are chosen. One, or three or more, falls through to
    // false.
    if (selected != 1 && selected <= 2)
    {
      // Unless allowed, both snapshots must share a startup time. Otherwise an error message is
      // shown and the download is refused.
      if (!allowDifferentStartupTimes && (_awrSnaps[_beginSnapIdx].getStartupTime()
              .compareTo(_awrSnaps[_endSnapIdx].getStartupTime()) != 0))
      {
        PLDependencies.getNavigator().getTopLocation().getWebMessageContext().addMessage(new WebMessage(
                null, WebMessage.Severity.ERROR,
                DisplayKey.get("Java.InternalTools.InfoPages.OracleStatspack.NotSameStartupTime")));
        return false;
      }
      else
      {
        PLDependencies.getNavigator().getTopLocation().getWebMessageContext().clearMessages();
        return true;
      }
    }
    return false;
  }

  /**
   * Submits the batch process.
   *
   * @return The UniqueID of the new BatchProcessInfo.
   */
  public ProcessID submitBatchFromUI(AWRReportUserSettings awrReportUserSettings)
  {
    try
    {
      // This relies on the indices set by isReadyToDownload. Without that call, both indices are
      // 0, which gives the same snapshot for begin and end.
      awrReportUserSettings.setBeginSnapId(_awrSnaps[_beginSnapIdx].getId());
      awrReportUserSettings.setEndSnapId(_awrSnaps[_endSnapIdx].getId());

      ProcessID processID = submitBatch(awrReportUserSettings);
      setBatchStartRunning();

      return processID;
    }
    catch (AlreadyRunningException e)
    {
      // AlreadyRunningException is turned into a message the page can show the user.
      throw new UserDisplayableException(DisplayKey.get("Web.InternalTools.BatchProcessInfo.Message.AlreadyRunningError"));
    }
  }

  /**
   * Submits the batch process.
   *
   * @return The UniqueID of the new BatchProcessInfo.
   */
  public ProcessID submitBatch(AWRReportUserSettings awrReportUserSettings) throws AlreadyRunningException
  {

    PLLoggerCategory.SERVER_DATABASE.info("begin snapshot: " + awrReportUserSettings.getBeginSnapId());
    PLLoggerCategory.SERVER_DATABASE.info("end snapshot: " + awrReportUserSettings.getEndSnapId());

    // This runs before the batch starts. If it throws, no batch process is started.
    new AwrSnapshots(awrReportUserSettings).invoke();
    return PLDependencies.getBatchProcessManager().startBatchProcess(BatchProcessType.TC_ORAAWRREPORT, new Serializable[]{awrReportUserSettings});
  }

  /**
   * Streams the contents of the AWR report to the client computer.
   */
  @Override
  public void downloadPerfReport(String processPublicID) throws IOException
  {
    this.downloadPerfReport(processPublicID, "AWRReport.zip");
  }

  /**
   * Downloads the error messages generated during AWR report generation.  This is only useful for
   * failed batch processes.
   */
  @Override
  public void downloadErrorMessages(String processPublicID) throws IOException
  {
    this.downloadErrorMessages(processPublicID, "AWRErrorMessages.txt");
  }
}
