package com.elnovio.pl.system.database.dbstatistics;

import com.google.common.annotations.VisibleForTesting;
import com.elnovio.pl.system.server.config.database.TablestatisticsActionConfigType;
import com.elnovio.pl.system.server.config.database.TablestatisticsXMLNode;

import gw.util.CiHashMap;

import java.util.Collection;
import java.util.Map;

/**
 * The DatabaseStatisticsConfig contains the table statistic gatherings properties declared in Elnovio-config.xml
 */
public class DatabaseStatisticsConfig {

   /** Sampling or READ percentage for updating statistics */
  private int _samplingPercentage;

  /** Degree of parallelism */
  private int _degree;

  /** Number of threads for parallel database statistics collection for now separate meaning we can use a different number
   *  of applications threads */
  private int _numAppServerThreads;

  /** If numChanges/numRows > incrementalThresholdPercent then compute full statistics in incremental mode */
  private int _incrementalUpdateThresholdPercent;

  /** True if DBMS' statistics preferences table should be used in preference to the _samplingPercentage
   */
  private boolean _useOracleStatsPreferences;

  /** Number of buckets to use in histogram statistics in the case the database supports this
   * If we don't assign in elnovio-config.xml an explicit number of buckets for a specific table,
   * then this is the default number of histogram bucket to use. */
  private int _defaultNumHistogramBuckets;
 /**
   * Maps a table name -> TableStatisticsConfig
   */
  private Map<String, TableStatisticsConfig> _tablesByName;

  /**
   * Starts with no per-table entries; they come from addTableStatisticsConfig or from lookups of
   * unknown tables.
   */
  public DatabaseStatisticsConfig(int samplingPercentage,
                                  int degree,
                                  int numAppServerThreads,
                                  int incrementalUpdateThresholdPercent,
                                  int defaultNumHistogramBuckets,
                                  boolean useOracleStatsPreferences) {
    _tablesByName = new CiHashMap<>();
    _samplingPercentage = samplingPercentage;
    _degree = degree;
    _numAppServerThreads = numAppServerThreads;
    _incrementalUpdateThresholdPercent = incrementalUpdateThresholdPercent;
    _defaultNumHistogramBuckets = defaultNumHistogramBuckets;
    _useOracleStatsPreferences = useOracleStatsPreferences;
  }

  public int getSamplingPercentage() {
    return _samplingPercentage;
  }

  public int getDegree() {
    return _degree;
  }

  public int getNumAppServerThreads() {
    return _numAppServerThreads;
  }

  public int getIncrementalUpdateThresholdPercent() {
    return _incrementalUpdateThresholdPercent;
  }

  public int getDefaultNumHistogramBuckets() {
    return _defaultNumHistogramBuckets;
  }

  public boolean isUseOracleStatsPreferences() {
    return _useOracleStatsPreferences;
  }

  @VisibleForTesting
  public void setUseOracleStatsPreferences(boolean useOracleStatsPreferences) {
    _useOracleStatsPreferences = useOracleStatsPreferences;
  }

  public void addTableStatisticsConfig(TableStatisticsConfig tableStatisticsConfig) {
    // A second config with the same name replaces the first.
    _tablesByName.put(tableStatisticsConfig.getName(), tableStatisticsConfig);
  }

  /**
   * Never returns null. An unknown table gets a config built from the global sampling percentage,
   * degree and default action. That config is stored, so it also shows up in later lookups,
   * getTableStatisticsConfigs and getTablesWithKeepStats.
   */
  public TableStatisticsConfig getTableStatisticsConfig(String tableName) {
    TableStatisticsConfig tableConfig = _tablesByName.get(tableName);
    if (tableConfig == null) {
      // No table specific setting => Use the global ones as default
      tableConfig = new TableStatisticsConfig(tableName, _samplingPercentage, _degree,
              TablestatisticsActionConfigType.valueOf(TablestatisticsXMLNode.ACTION.getDefault()));
      addTableStatisticsConfig(tableConfig);
    }

    return tableConfig;
  }

  public Collection<TableStatisticsConfig> getTableStatisticsConfigs() {
    // Returns a live view of the map, so it also holds defaults added by earlier lookups.
    return _tablesByName.values();
  }

  /**
   * Retrieve the CiHashMap<TableName, Boolean> of tables configured with keep
    */
  public CiHashMap<String,Boolean> getTablesWithKeepStats() {
    // Holds only tables whose action is keep; the value is always TRUE, so being present in the
    // map is what counts.
    CiHashMap<String,Boolean> tablesWithKeepStats = new CiHashMap<>();
    for (TableStatisticsConfig tableStatisticsConfig : getTableStatisticsConfigs()) {
      if (tableStatisticsConfig.getActionConfigType() == TablestatisticsActionConfigType.keep) {
        tablesWithKeepStats.put(tableStatisticsConfig.getName(), Boolean.TRUE);
      }
    }
    return tablesWithKeepStats;
  }
}
