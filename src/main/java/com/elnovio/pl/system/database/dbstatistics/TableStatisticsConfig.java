package com.elnovio.pl.system.database.dbstatistics;

import com.google.common.base.Preconditions;
import com.elnovio.pl.system.server.config.database.TablestatisticsActionConfigType;

import gw.util.CiHashMap;

import java.util.Collection;
import java.util.Map;

/**
 * Settings for one table's statistics update, plus the histogram settings declared or generated
 * for it, keyed by name regardless of case.
 */
public class TableStatisticsConfig {

  // The name of the table we will update statistics on.
  private String _name;

  // Indicates the percentage of the table that will be read in order to generate the statistics.
  private int _samplingPercentage;

  // Indicates how parallel the database can be when performing the statistics update.
  private int _degree;

  // How to treat the table, histograms and indexes of this table.
  private TablestatisticsActionConfigType _actionConfigType;

  /**
   * Keys are lowercased on every put and get, so histogram lookups ignore case. Adding a second
   * config with the same name replaces the first.
   */
  private Map<String, HistogramStatisticsConfig> _histogramsByName = new CiHashMap<String, HistogramStatisticsConfig>();

  /**
   * actionConfigType must not be null, or checkNotNull throws NullPointerException.
   */
  public TableStatisticsConfig(String name, int samplingPercentage, int degree, TablestatisticsActionConfigType actionConfigType) {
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

  public Collection<HistogramStatisticsConfig> getHistogramStatisticsConfigs() {
    return _histogramsByName.values();
  }

  public void addHistogramStatisticsConfig(HistogramStatisticsConfig histogramStatisticsConfig) {
    // A null histogram name throws NullPointerException here.
    _histogramsByName.put(histogramStatisticsConfig.getName().toLowerCase(), histogramStatisticsConfig);
  }

  public HistogramStatisticsConfig getDeclaredHistogramStatisticsConfig(String histogramName) {
    return _histogramsByName.get(histogramName.toLowerCase());
  }

  /**
   * Get a histogram configuration for a certain database column. The configuration
   * could be one already declared, or it could be generated from defaults by this method
   * and then registered.
   *
   * @param histogramName The name of the histogram.
   * @param defaultNumBuckets The number of buckets to use if no histogram configuration has been declared.
   * @return The histogram configuration.
   */
  public HistogramStatisticsConfig getHistogramStatisticsConfig(String histogramName, int defaultNumBuckets) {
    HistogramStatisticsConfig histogramStatisticsConfig = _histogramsByName.get(histogramName.toLowerCase());
    if (histogramStatisticsConfig == null) {
      // The generated config takes this table's sampling percentage and degree. It is registered,
      // so later calls return the same instance.
      histogramStatisticsConfig = new HistogramStatisticsConfig(histogramName,
          _samplingPercentage,
          _degree,
          defaultNumBuckets);
      addHistogramStatisticsConfig(histogramStatisticsConfig);
    }
    return histogramStatisticsConfig;
  }
}
