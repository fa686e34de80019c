/*
 * Holds database-wide statistics settings that are fixed at construction, plus a map of per-table
 * configurations keyed by table name. The map starts empty and is filled afterwards through
 * addTableConfig. Callers read entries one at a time by name, or all together through
 * getTableConfigurations.
 */
package com.elnovio.pl.system.database.dbstatistics.oracle;

import gw.util.CiHashMap;

import java.util.Collection;
import java.util.Map;

public final class OracleDatabaseStatisticsConfig {
  
  private final boolean _discardQueryPlansDuringStatsUpdate;
  private final int _samplingPercentage;
  private final int _degree;
  private final int _incrementalUpdateThresholdPercent;
  private final boolean _useOracleStatsPreferences;
  /**
   * The only mutable state. Keys are the names that each table config reports from getName.
   */
  private final Map<String, OracleTableStatisticsConfig> _tablesByName;

  /**
   * Package-private, so instances come from code in this package. The table map always starts
   * empty.
   */
  OracleDatabaseStatisticsConfig(boolean discardQueryPlansDuringStatsUpdate, int samplingPercentage, int degree,
      int incrementalUpdateThresholdPercent, boolean useOracleStatsPreferences) {
    _discardQueryPlansDuringStatsUpdate = discardQueryPlansDuringStatsUpdate;
    _samplingPercentage = samplingPercentage;
    _degree = degree;
    _incrementalUpdateThresholdPercent = incrementalUpdateThresholdPercent;
    _useOracleStatsPreferences = useOracleStatsPreferences;
    _tablesByName = new CiHashMap<String, OracleTableStatisticsConfig>();
  }

  public boolean isDiscardQueryPlansDuringStatsUpdate() {
    return _discardQueryPlansDuringStatsUpdate;
  }

  public int getSamplingPercentage() {
    return _samplingPercentage;
  }

  public int getDegree() {
    return _degree;
  }

  public int getIncrementalUpdateThresholdPercent() {
    return _incrementalUpdateThresholdPercent;
  }

  public Collection<OracleTableStatisticsConfig> getTableConfigurations() {
    return _tablesByName.values();
  }

  public OracleTableStatisticsConfig getTableConfig(String tableName) {
    return _tablesByName.get(tableName);
  }

  public boolean hasTableConfig(String tableName) {
    return _tablesByName.containsKey(tableName);
  }

  /**
   * Duplicate names are rejected only by the assert when assertions are enabled. Without
   * assertions, put replaces the earlier entry for that name.
   */
  public void addTableConfig(OracleTableStatisticsConfig tableConfig) {
    assert !_tablesByName.containsKey(tableConfig.getName());
    _tablesByName.put(tableConfig.getName(), tableConfig);
  }

}
