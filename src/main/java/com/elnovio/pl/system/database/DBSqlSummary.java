/*
 * Accumulates totals for one SQL text across profiled executions: run count, summed rows and
 * elapsed time, and the shortest and longest single run.
 */
package com.elnovio.pl.system.database;

import gw.api.profiler.ProfilerFrame;

public class DBSqlSummary
{
  private final String _query;
  private int _affectedRowCount;
  private int _executionCount;
  private long _executionDurationMS;
  /**
   * These sentinels let the first execution set both min and max; before any execution they read
   * as Long.MAX_VALUE and Long.MIN_VALUE.
   */
  private long _minExecutionDuration = Long.MAX_VALUE;
  private long _maxExecutionDuration = Long.MIN_VALUE;

  DBSqlSummary(String query)
  {
    _query = query;
  }

  public long getDuration() { return _executionDurationMS; }
  public long getMinDuration() { return _minExecutionDuration; }
  public long getMaxDuration() { return _maxExecutionDuration; }
  public int getExecutionCount()
  {
    return _executionCount;
  }

  public String getQuery()
  {
    return _query;
  }

  public int getRowCount()
  {
    return _affectedRowCount;
  }

  void addExecution(ProfilerFrame profilerFrame)
  {
    int rowCount = 0;
    // A frame without a Rows counter adds zero rows but still counts as an execution.
    if (profilerFrame.hasCounter("Rows")) {
      rowCount = profilerFrame.getCounterValue("Rows");
    }
    _affectedRowCount += rowCount;
    _executionCount++;

    // Elapsed times of 5 then 12 give a total of 17, a min of 5 and a max of 12.
    _executionDurationMS += profilerFrame.getElapsedTime();
    if(_minExecutionDuration > profilerFrame.getElapsedTime())
    {
      _minExecutionDuration = profilerFrame.getElapsedTime();
    }
    if(_maxExecutionDuration < profilerFrame.getElapsedTime())
    {
      _maxExecutionDuration = profilerFrame.getElapsedTime();
    }
  }
}
