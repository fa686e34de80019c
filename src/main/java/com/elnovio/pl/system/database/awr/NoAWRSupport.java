/*
 * Implements the AWR operations for a database without an Automatic Workload Repository. The two
 * lookup methods answer with empty results, while the three methods that would build or delete
 * report files throw IllegalStateException naming the current type from DBType. Callers can list
 * snapshots and look up an earlier snapshot without error, but must not ask for reports.
 */
package com.elnovio.pl.system.database.awr;

import com.elnovio.pl.system.database.DBType;

import gw.api.database.AWRReportUserSettings;
import gw.api.database.DatabaseSnapshotInfo;

import java.io.File;
import java.util.Date;

/**
 * The AWR support of a database that has no Automatic Workload Repository: no snapshots, and no
 * reports.
 */
public class NoAWRSupport implements DBAWRSupport {

  @Override
  public DatabaseSnapshotInfo[] getAvailableSnapshots() {
    // A new empty array rather than null, so callers can loop over the result without a null
    // check.
    return new DatabaseSnapshotInfo[0];
  }

  @Override
  public File downloadAWRInfo(AWRReportUserSettings awrReportUserSettings, DatabaseSnapshotInfo beginSnap,
                              DatabaseSnapshotInfo endSnap, DatabaseSnapshotInfo[] availableSnaps) {
    // Fails instead of returning a file, because there are no snapshots to build a report from.
    throw new IllegalStateException("AWR is only available on Oracle, was: " + DBType.getCurrentType());
  }

  @Override
  public File downloadUnusedIndexInfo(DatabaseSnapshotInfo beginSnap, DatabaseSnapshotInfo endSnap,
                                      DatabaseSnapshotInfo[] databaseSnapshotInfos,
                                      boolean includeInstrumentationTables, boolean includeStagingTables,
                                      boolean includeTempTables, boolean includeTypelistTables) {
    throw new IllegalStateException("AWR is only available on Oracle, was: " + DBType.getCurrentType());
  }

  @Override
  public void deleteAWRInfo(int beginSnap, int endSnap) {
    throw new IllegalStateException("AWR is only available on Oracle, was: " + DBType.getCurrentType());
  }

  @Override
  public Integer getLastSnapshotIdBeforeStart(Date startTime) {
    // Null is the interface's answer for "no earlier snapshot", returned whatever the given time.
    return null;
  }

  @Override
  public String getFunctionalityDirectoryName() {
    // Still gives a directory name, though no files are written under it here.
    return "AWRInfo";
  }
}
