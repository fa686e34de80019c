package com.elnovio.pl.system.database.statspack;

import com.elnovio.pl.system.database.DBType;

import gw.api.database.DatabaseSnapshotInfo;

import java.io.File;

/**
 * Statspack support for a database that has no Statspack: there are no snapshots, and no report
 * can be built.
 */
public class NoStatspackSupport implements DBStatspackSupport {

  @Override
  public boolean supportsStatspack() {
    return false;
  }

  @Override
  public DatabaseSnapshotInfo[] getAvailableSnapshots() {
    return new DatabaseSnapshotInfo[0];
  }

  @Override
  public File downloadStatspackInfo(int beginSnap, int endSnap) {
    throw new IllegalStateException("Statspack is only available on Oracle, was: " + DBType.getCurrentType());
  }

  @Override
  public void deleteStatspackInfo(int beginSnap, int endSnap) {
    throw new IllegalStateException("Statspack is only available on Oracle, was: " + DBType.getCurrentType());
  }
}
