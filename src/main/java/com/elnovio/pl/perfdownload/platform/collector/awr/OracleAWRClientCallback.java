package com.elnovio.pl.perfdownload.platform.collector.awr;

import com.elnovio.pl.perfdownload.platform.collector.internal.DBPerfInfoDownloadClientCallback;
import com.elnovio.pl.perfdownload.platform.collector.internal.DBType;
import com.elnovio.pl.perfdownload.platform.collector.runtime.RuntimeEnvironmentInfoDownloadClientCallback;

/**
 * Client callback struct for the various options required for generating AWR related data.
 */
public abstract class OracleAWRClientCallback implements DBPerfInfoDownloadClientCallback, RuntimeEnvironmentInfoDownloadClientCallback {
  /**
   * All options are final, fixed at construction and only read afterwards.
   */
  private final boolean _includeDatabaseStatistics;
  /**
   * Snapshot ID bounds are stored as passed; the constructor does not check that begin is at most
   * end.
   */
  private final int _beginSnapID;
  private final int _endSnapID;
  private final boolean _probeGV$Tables;
  private final boolean _probeSQLMonitor;
  private final boolean _capturePeakedBindVariablesFromAWR;

  // --- Constructors

  /**
   * Constructor.
   *
   * @param includeDatabaseStatistics      Whether to include database statistics.
   * @param beginSnapID                    The beginning snapshot ID
   * @param endSnapID                      The ending snapshot ID
   * @param probeGV$Tables                 Whether to probe gv$ tables for bind variables.
   * @param probeSQLMonitor                Whether to probe the SQL Monitoring feature for a possible peaked bind variable.
   * @param capturePeakedBindVariablesFromAWR      Whether to find the peaked bind variable from AWR SQL Stats.
   */
  protected OracleAWRClientCallback(boolean includeDatabaseStatistics,
                                    int beginSnapID, int endSnapID,
                                    boolean probeGV$Tables,
                                    boolean probeSQLMonitor,
                                    boolean capturePeakedBindVariablesFromAWR) {
    _includeDatabaseStatistics = includeDatabaseStatistics;
    _beginSnapID = beginSnapID;
    _endSnapID = endSnapID;
    _probeGV$Tables = probeGV$Tables;
    _probeSQLMonitor = probeSQLMonitor;
    _capturePeakedBindVariablesFromAWR = capturePeakedBindVariablesFromAWR;
  }

  // --- Public Methods

  @Override
  public DBType getDatabaseType() {
    // Always Oracle for this callback family unless a subclass overrides it.
    return DBType.ORACLE;
  }

  /**
   * Returned exactly as given to the constructor, with no range check.
   */
  public int getBeginSnapID() {
    return _beginSnapID;
  }

  public int getEndSnapID() {
    return _endSnapID;
  }

  /**
   * The $ is a legal Java identifier character; the name mirrors the gv$ table prefix.
   */
  public boolean isProbeGV$Tables() {
    return _probeGV$Tables;
  }

  @Override
  public boolean isIncludeDatabaseStatistics() {
    return _includeDatabaseStatistics;
  }

  public boolean isProbeSQLMonitor() {
    return _probeSQLMonitor;
  }

  public boolean isCapturePeakedBindVariablesFromAWR() {
    return _capturePeakedBindVariablesFromAWR;
  }

  /**
   * Returns the module.
   */
  abstract public String getModule();
}
