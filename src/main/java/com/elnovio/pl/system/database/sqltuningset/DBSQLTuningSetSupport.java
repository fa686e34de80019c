package com.elnovio.pl.system.database.sqltuningset;

import typekey.OraSQLTuningSetCaptureOpt;

/**
 * Interface for support methods around the SQL Tuning Set mechanism.
 * <p/>
 * There is default and an Oracle implementation.
 */
public interface DBSQLTuningSetSupport {
  /**
   * When false, the other methods do nothing, and storeSQLTuningSet returns null instead of a
   * table name.
   */
  boolean supportsSQLTuningSets();
  void createSQLTuningSet(String sqlTuningSetName, String description);
  void captureCursorCache(String sqlTuningSetName, int timeLimit, int repeatInterval, OraSQLTuningSetCaptureOpt captureOption);
  String storeSQLTuningSet(String sqlTuningSetName);
}
