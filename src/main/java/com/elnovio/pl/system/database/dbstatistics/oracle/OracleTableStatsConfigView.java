/*
 * Derives each preference on demand from the database config and the table config, keeping no
 * state of its own. Every preference getter first asks hasPreferences, which reads the table's
 * action.
 */
package com.elnovio.pl.system.database.dbstatistics.oracle;

import com.elnovio.pl.system.server.config.database.TablestatisticsActionConfigType;

/**
 * The preferences a statistics config sets on a table, with the values
 * OracleTableStatsPreferencesManager.getStatementsToSetTablePreferences writes. Tables whose
 * action is delete or keep get no preferences, so their values are null.
 */
class OracleTableStatsConfigView implements OracleTableStatsView {

  private final OracleDatabaseStatisticsConfig _databaseConfig;
  private final OracleTableStatisticsConfig _tableConfig;

  OracleTableStatsConfigView(OracleDatabaseStatisticsConfig databaseConfig, OracleTableStatisticsConfig tableConfig) {
    _databaseConfig = databaseConfig;
    _tableConfig = tableConfig;
  }

  private boolean hasPreferences() {
    // Any other action, including delete and keep, makes every preference getter return null.
    return getAction() == TablestatisticsActionConfigType.update || getAction() == TablestatisticsActionConfigType.force;
  }

  @Override
  public String getTableName() {
    return _tableConfig.getName();
  }

  @Override
  public Boolean isNoInvalidate() {
    // NO_INVALIDATE is the inverse of the database-wide setting: discarding query plans during the
    // update gives false.
    return hasPreferences() ? !_databaseConfig.isDiscardQueryPlansDuringStatsUpdate() : null;
  }

  @Override
  public Boolean isCascade() {
    return hasPreferences() ? Boolean.TRUE : null;
  }

  @Override
  public Integer getIncrementalUpdateThresholdPercent() {
    if (!hasPreferences()) {
      return null;
    }
    // Force pins the threshold at 0: with a database threshold of 10, update gives 10 and force
    // gives 0. OracleTableStatsNoPreferencesView maps a 0 back to force.
    return getAction() == TablestatisticsActionConfigType.force ? 0 : _databaseConfig.getIncrementalUpdateThresholdPercent();
  }

  @Override
  public Integer getSamplingPercentage() {
    return hasPreferences() ? _tableConfig.getSamplingPercentage() : null;
  }

  @Override
  public Integer getDegree() {
    return hasPreferences() ? _tableConfig.getDegree() : null;
  }

  @Override
  public String getMethodOpt() {
    return hasPreferences() ? OracleTableStatsPreferencesManager.generateMethodOpt(_tableConfig) : null;
  }

  @Override
  public TablestatisticsActionConfigType getAction() {
    return _tableConfig.getActionConfigType();
  }

  @Override
  public String getOtherParameters() {
    // A config sets only the named preferences, so there are none left to report.
    return null;
  }
}
