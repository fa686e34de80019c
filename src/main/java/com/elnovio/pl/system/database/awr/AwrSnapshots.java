/*
 * Looks up the begin and end AWR snapshots named by the user settings among the snapshots the
 * database reports as available. The caller must call invoke before using the getters. invoke
 * marks the two chosen snapshots and keeps the AWR support object and the full snapshot list for
 * the later download. It also rejects ids that are not found and pairs taken across different
 * database startups.
 */
package com.elnovio.pl.system.database.awr;

import com.elnovio.pl.system.database.DatabaseDependencies;

import gw.api.database.AWRReportUserSettings;
import gw.api.database.DatabaseSnapshotInfo;
import gw.api.locale.DisplayKey;

public class AwrSnapshots {
  private AWRReportUserSettings _awrReportUserSettings;
  private DatabaseSnapshotInfo _beginSnapshot;
  private DatabaseSnapshotInfo _endSnapshot;
  private DBAWRSupport _awrSupport;
  private DatabaseSnapshotInfo[] _availableSnapshots;

  public AwrSnapshots(AWRReportUserSettings awrReportUserSettings) {
    _awrReportUserSettings = awrReportUserSettings;
  }

  public DatabaseSnapshotInfo getBeginSnapshot() {
    return _beginSnapshot;
  }

  public DatabaseSnapshotInfo getEndSnapshot() {
    return _endSnapshot;
  }

  public DBAWRSupport getAwrSupport() {
    return _awrSupport;
  }

  public DatabaseSnapshotInfo[] getAvailableSnapshots() {
    return _availableSnapshots;
  }

  /**
   * Fills the fields in place and returns this so construction and lookup can be chained; before
   * this call every getter returns null.
   */
  public AwrSnapshots invoke() {
    // Clearing first means a repeated call cannot keep results from an earlier lookup.
    _beginSnapshot = null;
    _endSnapshot = null;
    _awrSupport = DatabaseDependencies.getDatabase().getDBSupport().getAWRSupport();
    _availableSnapshots = _awrSupport.getAvailableSnapshots();
    // The else-if lets a single snapshot match only the begin id; with begin and end both 5, only
    // _beginSnapshot is set, and the end check below throws.
    for(DatabaseSnapshotInfo availableSnapshot : _availableSnapshots) {
      if (availableSnapshot.getId() == _awrReportUserSettings.getBeginSnapId()) {
        _beginSnapshot = availableSnapshot;
        // The flag is set on the objects kept in _availableSnapshots, so the same list handed on
        // later carries the selection.
        availableSnapshot.setSnapshotChosen(true);
      } else if (availableSnapshot.getId() == _awrReportUserSettings.getEndSnapId()) {
        _endSnapshot = availableSnapshot;
        availableSnapshot.setSnapshotChosen(true);
      }
      if (_beginSnapshot != null && _endSnapshot != null) {
        break;
      }
    }

    if (_beginSnapshot == null) {
      throw new RuntimeException(DisplayKey.get("Web.InternalTools.InfoPages.OracleAWR.SnapshotNotFound", Integer.toString(_awrReportUserSettings.getBeginSnapId())));
    }
    if (_endSnapshot == null) {
      throw new RuntimeException(DisplayKey.get("Web.InternalTools.InfoPages.OracleAWR.SnapshotNotFound", Integer.toString(_awrReportUserSettings.getEndSnapId())));
    }
    // Equal startup times mean both snapshots come from the same instance run; a pair across a
    // restart is rejected.
    if (_beginSnapshot.getStartupTime().compareTo(_endSnapshot.getStartupTime()) != 0) {
      throw new RuntimeException(DisplayKey.get("Web.InternalTools.InfoPages.OracleAWR.InvalidSnapshots", Integer.toString(_awrReportUserSettings.getBeginSnapId()), Integer.toString(_awrReportUserSettings.getEndSnapId())));
    }
    return this;
  }
}
