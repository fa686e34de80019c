package com.elnovio.pl.system.database.statspack;

import gw.api.database.DatabaseSnapshotInfo;

import java.io.File;

/**
 * Access to the Statspack snapshots of the database and the reports built from the interval
 * between two of them.
 */
public interface DBStatspackSupport {

  boolean supportsStatspack();

  DatabaseSnapshotInfo[] getAvailableSnapshots();

  /**
   * Builds the Statspack report files for the interval and returns them as one zip file.
   */
  File downloadStatspackInfo(int beginSnap, int endSnap);

  /**
   * Deletes the files written on the server for the interval.
   */
  void deleteStatspackInfo(int beginSnap, int endSnap);
}
