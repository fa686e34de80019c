package com.elnovio.pl.system.database.dbstatistics.oracle;

import com.elnovio.pl.system.server.config.database.TablestatisticsActionConfigType;

/**
 * One table's stats preferences as read from the database or derived from a statistics config.
 * A null value means the preference is not set.
 */
public interface OracleTableStatsView {
  String getTableName();

  Boolean isNoInvalidate();

  Boolean isCascade();

  Integer getIncrementalUpdateThresholdPercent();

  Integer getSamplingPercentage();

  Integer getDegree();

  String getMethodOpt();

  TablestatisticsActionConfigType getAction();

  /** Preferences set on the table beyond the ones named in OracleTableStatsPreferences.ParameterName. */
  String getOtherParameters();
}
