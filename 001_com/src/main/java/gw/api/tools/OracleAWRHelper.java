package gw.api.tools;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.awr.DBAWRSupport;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.web.util.WebFileUtil;
import com.elnovio.pl.web.widget.WebMessage;
import com.elnovio.pl.web.widget.WebMessageContext;

import gw.api.database.DatabaseSnapshotInfo;

import java.io.File;
import java.io.IOException;

/**
 * Backs the page for picking two Oracle AWR snapshots and downloading reports built from that
 * pair.
 */
public class OracleAWRHelper {

  private boolean _supportsAWR = false;
  private DatabaseSnapshotInfo[] _AWRInfos;
  DBAWRSupport _AWRSupport;

  public static boolean dbSupportsAWR() {
    return DatabaseDependencies.getDatabase().getDBSupport().getAWRSupport().supportsAWR();
  }

  public OracleAWRHelper() {
    loadAWRInfo();
  }

  /**
   * Display all AWR Snapshots (and their TimeStamps) available for download.
   */
  public void loadAWRInfo() {
    WebMessageContext webMessageContext = PLDependencies.getNavigator().getTopLocation().getWebMessageContext();

    // Reset first, so an unsupported or unset load leaves no snapshots from an earlier call.
    _AWRInfos = null;

    // Checked only when assertions are enabled; otherwise this line has no effect.
    assert DatabaseDependencies.getDatabase().isStarted();
    _AWRSupport = DatabaseDependencies.getDatabase().getDBSupport().getAWRSupport();
    _supportsAWR = _AWRSupport.supportsAWR();

    if (!_supportsAWR) {
      webMessageContext.addMessage(new WebMessage(null, WebMessage.Severity.ERROR,
            PLDisplayKeys.Java_InternalTools_InfoPages_OracleAWR_NotSupported.localize()));
    } else {
      _AWRInfos = _AWRSupport.getAvailableSnapshots();

    if (_AWRInfos == null) {
        webMessageContext.addMessage(new WebMessage(null, WebMessage.Severity.WARNING,
              PLDisplayKeys.Java_InternalTools_InfoPages_OracleAWR_AWRNotSetUp.localize()));
        // A null snapshot list is treated like missing AWR support, so isSupportsAWR also reports
        // false.
        _supportsAWR = false;
    } else {
        int numSnapshots = _AWRInfos.length;
        // Fewer than two snapshots only produces a warning. The array is kept, and
        // isReadyToDownload cannot become true until two are chosen.
        if (numSnapshots < 2) {
            // Not enough snapshots available
        String numSnapsMsg = PLDisplayKeys.Java_InternalTools_InfoPages_OracleStatspack_NotEnoughSnapshots.localize("AWR") +
          ((numSnapshots == 0) ? PLDisplayKeys.Java_InternalTools_InfoPages_OracleStatspack_NoSnapshots.localize("AWR") :
                               PLDisplayKeys.Java_InternalTools_InfoPages_OracleStatspack_OneSnapshot.localize("AWR", Integer.valueOf(_AWRInfos[0].getId())));
        webMessageContext.addMessage(new WebMessage(null, WebMessage.Severity.WARNING, numSnapsMsg));
      }
    }
    }
  }

  /**
   * Download AWR Information
   */
  public void downloadAWRInfo(boolean probeV$Tables, boolean searchForQueriesWithMultiplePlans, boolean searchForQueriesOnlyInFirstSnapshot, boolean searchForQueriesOnlyInLastSnapshot, int numQueriesToGraph) {
    DatabaseSnapshotInfo beginSnap = null;
    DatabaseSnapshotInfo endSnap = null;
    int selected = 0; // we require 2

    // the first two chosen snapshots are used; the first one found is the end snapshot

    for (DatabaseSnapshotInfo _AWRInfo : _AWRInfos) {
      // Array order decides the roles: the first chosen snapshot is the end, the second is the
      // begin, and later choices are ignored.
      if (_AWRInfo.isSnapshotChosen()) {
        if (++selected == 1) {
          endSnap = _AWRInfo;
        }
        if (selected == 2) {
          beginSnap = _AWRInfo;
          break;
        }
      }
    }

    File zipFile;

    try {
      // The whole snapshot list is passed along with the chosen pair.
      zipFile = _AWRSupport.downloadAWRInfo(beginSnap, endSnap, probeV$Tables, searchForQueriesWithMultiplePlans, searchForQueriesOnlyInFirstSnapshot, searchForQueriesOnlyInLastSnapshot, numQueriesToGraph, _AWRInfos);
    } catch (Exception e) {
      // Any failure while building the zip, checked or not, is rethrown unchecked.
      throw new RuntimeException("Error creating AWR Info download file", e);
    }

    try {
      WebFileUtil.copyFileToClient(zipFile, zipFile.getName(), "application/x-zip-compressed");
    } catch (IOException e) {
      throw new RuntimeException("Download of file failed", e);
    } finally {
      // Runs whether or not the copy to the client succeeded, removing the stored AWR data for
      // this pair.
      _AWRSupport.deleteAWRInfo(beginSnap.getId(), endSnap.getId());
    }
  }

  /**
   * Download Unused Index Information
   */
  public void downloadAWRUnusedIndexInfo(boolean includeInstrumentationTables, boolean includeStagingTables, boolean includeTempTables, boolean includeTypelistTables) {
    // Ids stay 0 until set from the first two chosen snapshots, taken in array order.
    int beginSnap = 0;
    int endSnap = 0;
    int selected = 0; // we require 2

    // the first two chosen snapshots are used; the first one found is the end snapshot

    for (DatabaseSnapshotInfo _AWRInfo : _AWRInfos) {
      if (_AWRInfo.isSnapshotChosen()) {
        if (++selected == 1) {
          endSnap = _AWRInfo.getId();
        }
        if (selected == 2) {
          beginSnap = _AWRInfo.getId();
          break;
        }
      }
    }

    File zipFile;

    try {
      zipFile = _AWRSupport.downloadUnusedIndexInfo(beginSnap, endSnap, includeInstrumentationTables, includeStagingTables, includeTempTables, includeTypelistTables);
    } catch (Exception e) {
      throw new RuntimeException("Error creating AWR Info download file", e);
    }

    try {
      WebFileUtil.copyFileToClient(zipFile, zipFile.getName(), "application/x-zip-compressed");
    } catch (IOException e) {
      throw new RuntimeException("Download of file failed", e);
    } finally {
      // Runs whether or not the copy succeeded, removing the stored data for this id pair.
      _AWRSupport.deleteAWRInfo(beginSnap, endSnap);
    }
  }

  public boolean isSupportsAWR() {
    return _supportsAWR;
  }

  /**
   * @return - an explanation of what AWR information is available and for what parts of the download
   */
  public String getWelcomeMessage() {
    return "";
  }

  public DatabaseSnapshotInfo[] getAWRInfo() {
    return _AWRInfos;
  }

  /**
   * @return whether it's OK to download based on the current state of snapshots selected
   */
  public boolean isReadyToDownload() {
    // if we don't have any snapshots, we're not really ready to download
    if (_AWRInfos == null) {
      return false;
    }

    // exactly 2 snapshots must be chosen to download
    int beginSnapIdx = 0;
    int endSnapIdx = 0;
    int selected = 0; // we require 2

    // Unlike the download loops, this one does not stop at two, so three or more chosen snapshots
    // fail the check below.
    for (int i = 0; i < _AWRInfos.length; ++i) {
      DatabaseSnapshotInfo _AWRInfo = _AWRInfos[i];
      if (_AWRInfo.isSnapshotChosen()) {
        if (++selected == 1) {
          endSnapIdx = i;
        }
        if (selected == 2) {
          beginSnapIdx = i;
        }
      }
    }

    if (selected != 2) {
      return false;
    }

    // it doesn't make sense to be comparing snapshots across server restarts
    if (_AWRInfos[beginSnapIdx].getStartupTime().compareTo(_AWRInfos[endSnapIdx].getStartupTime()) != 0) {
      return false;
    }

    return true;
  }

}
