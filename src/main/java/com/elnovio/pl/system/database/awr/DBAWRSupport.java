package com.elnovio.pl.system.database.awr;

import gw.api.database.AWRReportUserSettings;
import gw.api.database.DatabaseSnapshotInfo;

import java.io.File;
import java.util.Date;

/**
 * Access to the database's Automatic Workload Repository: its snapshots, and the reports built
 * from the interval between two of them. Only Oracle has one.
 */
public interface DBAWRSupport {

  DatabaseSnapshotInfo[] getAvailableSnapshots();

  /**
   * Builds the AWR report files for the interval and returns them as one zip file.
   */
  File downloadAWRInfo(AWRReportUserSettings awrReportUserSettings, DatabaseSnapshotInfo beginSnap,
                       DatabaseSnapshotInfo endSnap, DatabaseSnapshotInfo[] availableSnaps);

  /**
   * Builds the report of the indexes not used in the interval and returns it as one zip file.
   */
  File downloadUnusedIndexInfo(DatabaseSnapshotInfo beginSnap, DatabaseSnapshotInfo endSnap,
                               DatabaseSnapshotInfo[] databaseSnapshotInfos,
                               boolean includeInstrumentationTables, boolean includeStagingTables,
                               boolean includeTempTables, boolean includeTypelistTables);

  /**
   * Deletes the files written on the server for the interval.
   */
  void deleteAWRInfo(int beginSnap, int endSnap);

  /**
   * The ID of the last snapshot taken before the given time, or null when there is none.
   */
  Integer getLastSnapshotIdBeforeStart(Date startTime);

  String getFunctionalityDirectoryName();
}
