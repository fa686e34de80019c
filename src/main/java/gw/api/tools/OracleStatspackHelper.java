/*
 * Lets a user pick two statspack snapshots and download a zip of the statspack report data between
 * them. The constructor calls loadSnapshotInfo. That call checks statspack support, loads the
 * snapshot list, and posts any warnings or errors to the current page's message context. It also
 * sets _statspackSupport, which downloadStatspackInfo relies on. isReadyToDownload allows a
 * download only when exactly two snapshots are chosen. The download then builds the zip through
 * the support object, streams it to the client, and deletes the server-side data in a finally
 * block.
 */
package gw.api.tools;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.statspack.DBStatspackSupport;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.util.WebFileUtil;
import com.elnovio.pl.web.widget.WebMessage;
import com.elnovio.pl.web.widget.WebMessageContext;

import gw.api.database.DatabaseSnapshotInfo;
import gw.api.locale.DisplayKey;

import java.io.File;
import java.io.IOException;

public class OracleStatspackHelper
{
  /**
   * Reads the database support fresh and leaves the instance fields unchanged.
   */
  public static boolean dbSupportsStatspack()
  {
    return DatabaseDependencies.getDatabase().getDBSupport().getStatspackSupport().supportsStatspack() ? true : false;
  }

  /**
   * False when the database lacks statspack or returns a null snapshot list. It stays true when
   * fewer than two snapshots exist.
   */
  private boolean _supportsStatspack = false;
  private DatabaseSnapshotInfo[] _snapshotInfos;
  /**
   * Package-private and assigned only in loadSnapshotInfo.
   */
  DBStatspackSupport _statspackSupport;

  public OracleStatspackHelper()
  {
    loadSnapshotInfo();
  }

  /**
   * Can be called again to refresh the list. Snapshots are reset to null first, so a failed reload
   * leaves no stale list behind.
   */
  public void loadSnapshotInfo()
  {
    WebMessageContext webMessageContext = PLDependencies.getNavigator().getTopLocation().getWebMessageContext();
    // Initialize the snapshots to null in case there is a reason we cannot load
    _snapshotInfos = null;

    _statspackSupport = DatabaseDependencies.getDatabase().getDBSupport().getStatspackSupport();
    _supportsStatspack = _statspackSupport.supportsStatspack();

    if (!_supportsStatspack)
    {
      // The database does not support statspack
      webMessageContext.addMessage(new WebMessage(null, WebMessage.Severity.ERROR, DisplayKey.get("Java.InternalTools.InfoPages.OracleStatspack.NotSupported")));
    }
    else
    {
      _snapshotInfos = _statspackSupport.getAvailableSnapshots();
      if (_snapshotInfos == null)
      {
        // statspack is not set up correctly
        webMessageContext.addMessage(new WebMessage(null, WebMessage.Severity.WARNING, DisplayKey.get("Java.InternalTools.InfoPages.OracleStatspack.StatspackNotSetUp")));
        // A null list is treated like missing support, so the flag is cleared as well as the
        // warning being posted.
        _supportsStatspack = false;
      }
      else
      {
        int numSnapshots = _snapshotInfos.length;
        // With fewer than two snapshots no begin/end pair can be chosen. The warning says either
        // that there are none or gives the single snapshot's id.
        if (numSnapshots < 2)
        {
          String numSnapsMsg = (numSnapshots == 0 // 0 or 1 snaps
                  ?
                  DisplayKey.get("Java.InternalTools.InfoPages.OracleStatspack.NotEnoughSnapshots.NoSnapshots", "Statspack")
                  :
                  DisplayKey.get("Java.InternalTools.InfoPages.OracleStatspack.NotEnoughSnapshots.OneSnapshot", "Statspack", _snapshotInfos[0].getId()));

          webMessageContext.addMessage(new WebMessage(null, WebMessage.Severity.WARNING, numSnapsMsg));
        }
      }
    }
  }

  /**
   * To make it a little simpler to support additional report types, we'll download all of the relevant
   * report info here instead of going through a batch process and writing an errors.txt file to the server.
   */
  public void downloadStatspackInfo()
  {
    // Both ids stay 0 when fewer than two snapshots are chosen.
    int beginSnap = 0;
    int endSnap = 0;
    int selected = 0;
    for (DatabaseSnapshotInfo _snapshotInfo : _snapshotInfos)
    {
      if (_snapshotInfo.isSnapshotChosen())
      {
        selected++;

        // The first chosen snapshot in array order becomes the end and the second becomes the
        // begin. For example, chosen ids 12 then 7 give endSnap 12 and beginSnap 7. Any third
        // choice is ignored.
        if (selected == 1)
          endSnap = _snapshotInfo.getId();
        if (selected == 2)
          beginSnap = _snapshotInfo.getId();
      }
    }

    // The zip is built outside the try, so if this call fails no cleanup runs.
    File zipFile = _statspackSupport.downloadStatspackInfo(beginSnap, endSnap);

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
      // Deletes the server-side data for the same id pair whether or not the copy to the client
      // succeeded.
      _statspackSupport.deleteStatspackInfo(beginSnap, endSnap);
    }
  }

  public boolean isSupportsStatspack()
  {
    return _supportsStatspack;
  }

  public String getWelcomeMessage()
  {
    return "";
  }

  public DatabaseSnapshotInfo[] getSnapshotInfo()
  {
    return _snapshotInfos;
  }

  public boolean isReadyToDownload()
  {
    int selected;

    if (_snapshotInfos == null)
    {
      return false;
    }
    selected = 0;
    for (DatabaseSnapshotInfo _snapshotInfo : _snapshotInfos)
    {
      if (_snapshotInfo.isSnapshotChosen())
        selected++;
    }
    // Exactly two are required, so three or more choices also return false.
    return selected == 2;
  }
}
