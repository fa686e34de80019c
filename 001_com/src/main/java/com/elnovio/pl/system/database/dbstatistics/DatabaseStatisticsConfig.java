/*
 * Holds the database-wide statistics settings and a case-insensitive registry of per-table
 * settings. A lookup for a table that has no entry creates and registers a default one.
 */
package com.elnovio.pl.system.database.dbstatistics;

import gw.util.CaseInsensitiveHashMap;

import java.util.Collection;
import java.util.Map;

public class DatabaseStatisticsConfig {
  private int _samplingPercentage;
  private int _degree;
  private int _numAppServerThreads;
  private int _incrementalUpdateThresholdPercent;
  private int _defaultNumHistogramBuckets;

  /**
   * Keyed by table name, ignoring case; the values are TableStatisticsConfig objects.
   */
  private Map _tablesByName = new CaseInsensitiveHashMap();

  public DatabaseStatisticsConfig(
    int samplingPercentage,
    int degree,
    int numAppServerThreads,
    int incrementalUpdateThresholdPercent,
    int defaultNumHistogramBuckets) {

    _samplingPercentage = samplingPercentage;
    _degree = degree;
    _numAppServerThreads = numAppServerThreads;
    _incrementalUpdateThresholdPercent = incrementalUpdateThresholdPercent;
    _defaultNumHistogramBuckets = defaultNumHistogramBuckets;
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

  public void addTableStatisticsConfig(TableStatisticsConfig tableStatisticsConfig) {
    _tablesByName.put(tableStatisticsConfig.getName(), tableStatisticsConfig);
    // The back-link lets the table settings reach these database settings; an entry with the same
    // name replaces the earlier one.
    tableStatisticsConfig.setDatabaseStatisticsConfig(this);
  }

  public TableStatisticsConfig getTableStatisticsConfig(String tableName) {
    TableStatisticsConfig tableConfig = (TableStatisticsConfig) _tablesByName.get(tableName);
    if (tableConfig == null) {
      // A table without its own entry gets the database-wide sampling percentage and degree, and
      // the new entry is registered so later lookups return the same object.
      tableConfig =
        new TableStatisticsConfig(
          tableName,
          _samplingPercentage,
          _degree,
          null);
      addTableStatisticsConfig(tableConfig);
    }

    return tableConfig;
  }

  public Collection<TableStatisticsConfig> getTableStatisticsConfigs() {
    // Also includes the default entries created by earlier lookups.
    return _tablesByName.values();
  }
}
