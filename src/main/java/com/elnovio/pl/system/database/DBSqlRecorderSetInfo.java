/*
 * Holds the running totals for one SQL text, and its public fields are updated directly by
 * DBSqlRecorderSet.
 */
package com.elnovio.pl.system.database;

/**
 * Class Containing the summary info of the SQL as Map
 */

public class DBSqlRecorderSetInfo {

  public int _affectedRowCount;
  public int _executionCount;
  public String _query;
  public Double _executionDuration;
  public Double _minExecutionDuration;
  public Double _maxExecutionDuration;

  public DBSqlRecorderSetInfo(final String query, final int rowCount, final Double duration) {
    _query = query;
    _affectedRowCount = rowCount;
    _executionCount = 1;
    _executionDuration = duration;
    // Min starts at Double.MAX_VALUE and max at 0.0, so the set's first comparison replaces both
    // with the first duration.
    _minExecutionDuration = Double.MAX_VALUE;
    _maxExecutionDuration = 0.0;
  }

  public Double getDuration() {
    return _executionDuration;
  }

  public Double getMinDuration() {
    return _minExecutionDuration;
  }

  public Double getMaxDuration() {
    return _maxExecutionDuration;
  }

  public int getExecutionCount() {
    return _executionCount;
  }

  public String getQuery() {
    return _query;
  }

  public int getRowCount() {
    return _affectedRowCount;
  }
}
