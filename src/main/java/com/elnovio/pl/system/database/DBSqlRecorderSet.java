/*
 * Groups profiled SQL executions by statement text, keeping one DBSqlSummary per distinct query.
 */
package com.elnovio.pl.system.database;

import gw.api.profiler.ProfilerFrame;

import java.util.HashMap;
import java.util.Map;

public class DBSqlRecorderSet
{
  private final Map<String, DBSqlSummary> _queries = new HashMap<>();

  DBSqlRecorderSet()
  {
  }

  public Map<String, DBSqlSummary> getSqlStatementSet()
  {
    return _queries;
  }

  void addExecution( ProfilerFrame profilerFrame )
  {
    String query = profilerFrame.getPropertyValue("Sql");
    // The first execution of a given text creates its summary; later executions add to it.
    _queries.computeIfAbsent(query, DBSqlSummary::new).addExecution(profilerFrame);
  }
}
