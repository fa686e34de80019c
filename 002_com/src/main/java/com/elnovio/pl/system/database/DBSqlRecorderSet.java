/*
 * Collects recorded SQL executions in two ways: every DBSqlRecorder is kept in arrival order, and
 * a DBSqlRecorderSetInfo for each SQL text sums execution count, total duration, rows, and min and
 * max duration.
 */
package com.elnovio.pl.system.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBSqlRecorderSet {

  /**
   * Keyed by the exact SQL string, so texts that differ only in spacing or literals get separate
   * entries.
   */
  private final Map<String, DBSqlRecorderSetInfo> _queries;
  private final List <DBSqlRecorder> _all_queries = new ArrayList<DBSqlRecorder>();

  public DBSqlRecorderSet() {
    _queries = new HashMap<String, DBSqlRecorderSetInfo>();
  }

  public List <DBSqlRecorder> getAllSqlStatementSet(){
    return _all_queries;
  }

  public Map<String, DBSqlRecorderSetInfo> getSqlStatementSet() {
    return _queries;
  }

  public void addSqlStatement(final DBSqlRecorder dbSqlRecorder) {

    _all_queries.add(dbSqlRecorder);

    String query = dbSqlRecorder.getSQL();
    Double durationInSeconds = dbSqlRecorder.getDurationInSeconds();
    int rowCount = dbSqlRecorder.getRowCount();
    
    // The first sighting creates the entry with count 1, and later ones add to it; 0.2 s then 0.5
    // s gives count 2, total 0.7, min 0.2, max 0.5.
    DBSqlRecorderSetInfo info = _queries.get(query);
    if (info == null) {
      info = new DBSqlRecorderSetInfo(query, rowCount, durationInSeconds);
      _queries.put(query, info);
    } else {
      info._executionCount++;
      info._executionDuration = info._executionDuration + durationInSeconds;
      info._affectedRowCount = info._affectedRowCount + rowCount;
    }
    
    if (info._minExecutionDuration > durationInSeconds) {
      info._minExecutionDuration = durationInSeconds;
    }

    if (info._maxExecutionDuration < durationInSeconds) {
      info._maxExecutionDuration = durationInSeconds;
    }
  }
}
