/*
 * Holds the settings and shared state for one AWR report run over a pair of database snapshots.
 * The constructor hands the snapshots and options to AWRContextBase, seeds the adjustable interval
 * bounds from the snapshot times, reinitializes every instrumentation category and records the
 * run's parameters as name/value pairs. Most accessors read straight through to the user settings.
 * The context also derives the interval length and caches one statistics page writer per Oracle
 * instance, built from whatever DatabaseStatistics was set before that instance's first request.
 */
package com.elnovio.pl.system.database.awr;

import com.elnovio.commons.collections.NameValuePair;
import com.elnovio.pl.system.database.datamodel.statistics.DBStatisticsPageWriter;
import com.elnovio.pl.system.database.datamodel.statistics.DatabaseStatistics;
import com.elnovio.pl.system.database.dbmsinstrumentation.InstrumentationCategory;
import com.elnovio.pl.system.database.dbmsinstrumentation.OracleCommonInstrumentationSupport;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleInstance;
import com.elnovio.pl.system.util.DateTimeUtil;

import gw.api.database.AWRReportUserSettings;
import gw.api.database.AWRReportUserSettingsFactory;
import gw.api.database.DatabaseSnapshotInfo;
import gw.api.database.TableStatistics;
import gw.api.tools.DatabaseStatisticsHelper;
import gw.util.CiHashMap;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AWRContext extends AWRContextBase {

  private AWRReportUserSettings _awrReportUserSettings;

  /**
   * Stays zero until setDbId is called; the constructor does not fill it.
   */
  private long _dbId;

  /**
   * Fixed at true: returned by isRestrictOnModule and also written into the parameter pairs so the
   * report states it.
   */
  private static final boolean RESTRICT_ON_MODULE = true;

  /**
   * Statistics handed to each statistics page writer
   */
  private DatabaseStatistics _databaseStatistics;

  /**
   * Statistics page writers, created once per Oracle instance on first request
   */
  private Map<OracleInstance, DBStatisticsPageWriter> _dbStatisticsPageWritersByInstance = new HashMap<OracleInstance, DBStatisticsPageWriter>();

  /**
   * Table statistics keyed by table name (case-insensitive)
   */
  private CiHashMap<String, TableStatistics> _tableStatisticsByName = new CiHashMap<String, TableStatistics>();

  /**
   * These start as the begin and end snapshot times and may be moved later through the setters;
   * only these offset values are handed out, converted to Timestamps.
   */
  private Date _offsetedBeginIntervalTime;
  private Date _offsetedEndIntervalTime;

  public AWRContext(
      AWRReportUserSettings awrReportUserSettings,
      String targetDirectory,
      int maxRowsForIDQueries,
      DatabaseSnapshotInfo beginSnap,
      DatabaseSnapshotInfo endSnap,
      DatabaseSnapshotInfo[] availableSnaps) {

    super(beginSnap, endSnap, availableSnaps, awrReportUserSettings.isProbeVDollarTables(),
        targetDirectory, maxRowsForIDQueries);

    _awrReportUserSettings = awrReportUserSettings;

    _offsetedBeginIntervalTime = beginSnap.getSnapTime();
    _offsetedEndIntervalTime = endSnap.getSnapTime();

    // Every category in the static ALL_CATEGORIES array is reinitialized each time a context is
    // built, before any report work uses it.
    for (int ctr = 0; ctr < InstrumentationCategory.ALL_CATEGORIES.length; ctr++) {
      InstrumentationCategory.ALL_CATEGORIES[ctr].reinit();
    }

    // Parameter pairs take the user's settings first, then the fixed module restriction and the
    // ASH disk filter ratio read from the base class.
    getParameterPairs().addAll(new AWRReportUserSettingsFactory(awrReportUserSettings).getParamNameValuePairs());
    getParameterPairs().add(new NameValuePair("Restrict on module", Boolean.toString(RESTRICT_ON_MODULE)));
    getParameterPairs().add(new NameValuePair("Value of _ASH_DISK_FILTER_RATIO", getAshDiskFilterRatio().toString()));
  }

  public Timestamp getOffsetedBeginIntervalTimeAsTimestamp() {
    return DateTimeUtil.convertDateToTimestamp(_offsetedBeginIntervalTime);
  }

  public void setOffsetedBeginIntervalTime(Date offsetedBeginIntervalTime) {
    this._offsetedBeginIntervalTime = offsetedBeginIntervalTime;
  }

  public Timestamp getOffsetedEndIntervalTimeAsTimestamp() {
    return DateTimeUtil.convertDateToTimestamp(_offsetedEndIntervalTime);
  }

  public void setOffsetedEndIntervalTime(Date offsetedEndIntervalTime) {
    this._offsetedEndIntervalTime = offsetedEndIntervalTime;
  }


  /**
   * Measures from the begin snapshot's interval start, not its snap time, to the end snapshot's
   * snap time, in seconds to two places with half-up rounding; for example, 5,400,000 ms gives
   * 5400.00.
   */
  public BigDecimal getNumSecondsInInterval() {
    long milliseconds = getEndSnap().getSnapTime().getTime() - getBeginSnap().getBeginIntervalTime().getTime();
    return new BigDecimal(milliseconds).divide(new BigDecimal(1000), 2, RoundingMode.HALF_UP);
  }

  /**
   * Divides the already rounded seconds, so the value is rounded twice: 5400.00 seconds gives 1.50
   * hours, while 3600.50 gives 1.00.
   */
  public BigDecimal getNumHoursInterval() {
    return getNumSecondsInInterval().divide(new BigDecimal(3600), 2, RoundingMode.HALF_UP);
  }

  public boolean isSearchForQueriesInBeginButNotEndSnapshot() {
    return _awrReportUserSettings.isSearchForQueriesOnlyInFirstSnapshot();
  }

  public boolean isSearchForQueriesNewToEndSnapshot() {
    return _awrReportUserSettings.isSearchForQueriesOnlyInLastSnapshot();
  }

  public boolean getSearchForQueriesWithMultiplePlans() {
    return _awrReportUserSettings.isSearchForQueriesWithMultiplePlans();
  }

  public boolean isConcurrentMessagingAnalysis() {
    return _awrReportUserSettings.isConcurrentMessagingAnalysis();
  }

  public boolean isConcurrentBatchProcessAndWorkerAnalysis() {
    return _awrReportUserSettings.isConcurrentBatchProcessAndWorkerAnalysis();
  }

  public boolean isConcurrentHistoryAnalysis() {
    return _awrReportUserSettings.isConcurrentHistoryAnalysis();
  }

  public long getDbId() {
    return _dbId;
  }

  public void setDbId(long dbId) {
    this._dbId = dbId;
  }

  @Override
  public boolean isDisplayMetadataForSystemObjects() {
    return _awrReportUserSettings.isIncludeMetadataForInstrumentationTables();
  }

  public boolean isIncludeDatabaseStatistics() {
    return _awrReportUserSettings.isIncludeDatabaseStatistics();
  }

  public boolean isProbeInMemorySQLMonitor() {
    return _awrReportUserSettings.isProbeInMemorySQLMonitor();
  }

  public boolean isInMemorySQLMonitorIncludeAllExecutions() {
    return _awrReportUserSettings.isInMemorySQLMonitorIncludeAllExecutions();
  }

  public boolean isProbeOnDiskSQLMonitor() {
    return _awrReportUserSettings.isProbeOnDiskSQLMonitor();
  }

  public boolean isOnDiskSQLMonitorIncludeAllExecutions() {
    return _awrReportUserSettings.isOnDiskSQLMonitorIncludeAllExecutions();
  }

  public boolean isCapturePeakedBindVariablesFromAWR() {
    return _awrReportUserSettings.isCapturePeakedBindVariablesFromAWR();
  }

  public boolean isGenerateCallsToASHScripts() {
    return _awrReportUserSettings.isGenerateCallsToASHScripts();
  }

  public boolean isIncludeNativeOracleAWRReport() {
    return _awrReportUserSettings.isIncludeNativeOracleAWRReport();
  }

  @Override
  public boolean isRestrictOnModule() {
    return RESTRICT_ON_MODULE;
  }

  /**
   * Builds the writer once per instance and returns the cached one afterwards, so the
   * DatabaseStatistics it holds is the one set before this instance's first call; later
   * setDatabaseStatistics calls don't reach writers already built. The output path joins the
   * functionality name plus "Info", the instance's tables directory and "statistics" with the
   * platform separator.
   */
  public DBStatisticsPageWriter getDBStatisticsPageWriter(OracleCommonInstrumentationSupport ocis, OracleInstance oracleInstance) {
    DBStatisticsPageWriter dbStatisticsPageWriter = _dbStatisticsPageWritersByInstance.get(oracleInstance);
    if (dbStatisticsPageWriter == null) {
      DatabaseStatisticsHelper dsh = new DatabaseStatisticsHelper();
      dbStatisticsPageWriter = new DBStatisticsPageWriter(_databaseStatistics, dsh,
          ocis.getFunctionalityName() + "Info" + File.separator + oracleInstance.getTablesDirectory() + File.separator
              + "statistics");
      _dbStatisticsPageWritersByInstance.put(oracleInstance, dbStatisticsPageWriter);
    }
    return dbStatisticsPageWriter;
  }


  /**
   * Must be called before getDBStatisticsPageWriter for a given instance, since a writer takes the
   * current value only when it is first created.
   */
  public void setDatabaseStatistics(DatabaseStatistics databaseStatistics) {
    this._databaseStatistics = databaseStatistics;
  }

  /**
   * Returns the field itself, so entries callers add are shared through this context.
   */
  public CiHashMap<String, TableStatistics> getTableStatisticsByName() {
    return _tableStatisticsByName;
  }

}
