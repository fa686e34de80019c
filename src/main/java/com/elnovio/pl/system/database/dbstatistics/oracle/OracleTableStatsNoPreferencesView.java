package com.elnovio.pl.system.database.dbstatistics.oracle;

import com.elnovio.pl.system.server.config.database.TablestatisticsActionConfigType;

/**
 * Actual view of a table that has no stats preferences set. The action follows from the table's
 * statistics lock: locked with statistics is keep, locked without is delete, otherwise update.
 */
class OracleTableStatsNoPreferencesView implements OracleTableStatsView {

  private final String _tableName;
  private final boolean _locked;
  private final boolean _hasStatistics;

  OracleTableStatsNoPreferencesView(String tableName, boolean locked, boolean hasStatistics) {
    _tableName = tableName;
    _locked = locked;
    _hasStatistics = hasStatistics;
  }

  @Override
  public String getTableName() {
    return _tableName;
  }

  @Override
  public Boolean isNoInvalidate() {
    return null;
  }

  @Override
  public Boolean isCascade() {
    return null;
  }

  @Override
  public Integer getIncrementalUpdateThresholdPercent() {
    return null;
  }

  @Override
  public Integer getSamplingPercentage() {
    return null;
  }

  @Override
  public Integer getDegree() {
    return null;
  }

  @Override
  public String getMethodOpt() {
    return null;
  }

  @Override
  public TablestatisticsActionConfigType getAction() {
    if (_locked) {
      return _hasStatistics ? TablestatisticsActionConfigType.keep : TablestatisticsActionConfigType.delete;
    }
    // A stale percent of 0 is what the force action sets (see OracleTableStatsPreferencesManager).
    Integer stalePercent = getIncrementalUpdateThresholdPercent();
    return stalePercent != null && stalePercent == 0 ? TablestatisticsActionConfigType.force : TablestatisticsActionConfigType.update;
  }

  @Override
  public String getOtherParameters() {
    return null;
  }
}
