package com.elnovio.pl.system.database.sqltuningset;

import typekey.OraSQLTuningSetCaptureOpt;

/**
 * Implementation for the default sql tuning set support where all methods are no-op
 */
public class NoSQLTuningSetSupport implements DBSQLTuningSetSupport {

  /**
   * Shared stateless instance; the private constructor keeps it the only one.
   */
  public static final NoSQLTuningSetSupport INSTANCE = new NoSQLTuningSetSupport();

  public boolean supportsSQLTuningSets() {
    return false;
  }

  public void createSQLTuningSet(String sqlTuningSetName, String description) {
    // no op
  }

  public void captureCursorCache(String sqlTuningSetName, int timeLimit, int repeatInterval, OraSQLTuningSetCaptureOpt captureOption) {
    // no op
  }

  /**
   * Returns null because no table is created; callers must allow for that.
   */
  public String storeSQLTuningSet(String sqlTuningSetName) {
    return null;
  }

  private NoSQLTuningSetSupport() {
  }
}
