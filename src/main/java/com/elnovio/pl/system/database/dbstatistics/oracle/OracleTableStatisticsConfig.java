/*
 * Fixes one table's sampling percentage, degree and action at construction, then collects column
 * histogram settings through the package-private addColumnConfig, so only code in this package can
 * fill it.
 */
package com.elnovio.pl.system.database.dbstatistics.oracle;

import com.google.common.base.Preconditions;
import com.elnovio.pl.system.server.config.database.TablestatisticsActionConfigType;

import gw.util.CiHashMap;

import java.util.Collection;
import java.util.Map;

/**
 * Statistics settings for one table, with its column histogram settings keyed by name regardless
 * of case.
 */
public final class OracleTableStatisticsConfig {

  private final String _name;
  private final int _samplingPercentage;
  private final int _degree;
  private final TablestatisticsActionConfigType _actionConfigType;
  /**
   * Keys ignore case, so "Col" and "COL" name the same entry.
   */
  private final Map<String, OracleColumnStatisticsConfig> _columnsByName = new CiHashMap<String, OracleColumnStatisticsConfig>();

  OracleTableStatisticsConfig(String name, int samplingPercentage, int degree, TablestatisticsActionConfigType actionConfigType) {
    // The action is required: a null is rejected here with a NullPointerException, while name,
    // percentage and degree are taken unchecked.
    Preconditions.checkNotNull(actionConfigType);
    _name = name;
    _samplingPercentage = samplingPercentage;
    _degree = degree;
    _actionConfigType = actionConfigType;
  }

  public String getName() {
    return _name;
  }

  public int getSamplingPercentage() {
    return _samplingPercentage;
  }

  public int getDegree() {
    return _degree;
  }

  public TablestatisticsActionConfigType getActionConfigType() {
    return _actionConfigType;
  }

  /**
   * Returns the map's live values view, so it reflects columns added later.
   */
  public Collection<OracleColumnStatisticsConfig> getColumnConfigurations() {
    return _columnsByName.values();
  }

  public boolean hasColumnConfig(String columnName) {
    return _columnsByName.containsKey(columnName);
  }

  /**
   * A later add under a name differing only in case replaces the earlier setting, and the new
   * config carries the later spelling.
   */
  void addColumnConfig(String columnName, int numBuckets) {
    _columnsByName.put(columnName, new OracleColumnStatisticsConfig(columnName, numBuckets));
  }
}
