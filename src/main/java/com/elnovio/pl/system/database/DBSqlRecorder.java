/*
 * Captures one profiled SQL execution from a ProfilerFrame at construction: the SQL text, the bind
 * values and the row counter. The table name and description are taken from the nearest enclosing
 * frame that has them. Absolute start and end times are built from the root stack's start plus the
 * frame's offset and elapsed time.
 */
package com.elnovio.pl.system.database;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerStack;

import java.util.Date;

/**
 * Utility Class to record a profiled query's SQL, time and rows affected
 */

public class DBSqlRecorder {

  /**
   * Must be assigned before getStartTime and getEndTime run in the constructor, since both read
   * it.
   */
  private final ProfilerStack _rootStack;
  private final String _tableName;
  private final int _affectedRowCount;
  private final String _query;
  private final String _args;
  private final String _description;
  private final Date _startTime;
  private final Date _endTime;
  private final DBSqlRecorderSet _dbSqlRecorderSet;

  public DBSqlRecorder(final ProfilerStack root, final ProfilerFrame frame, final DBSqlRecorderSet dbSqlRecorderSet){
    _rootStack = root;
    _tableName = getFirstPropertyValue(frame, "TableName");
    // A frame without a Rows counter records zero rows.
    if(frame.hasCounter("Rows")) {
      _affectedRowCount = frame.getCounterValue("Rows");
    } else {
      _affectedRowCount = 0;
    }
    _query = frame.getPropertyValue("Sql");
    _args = frame.getPropertyValue("Values");
    _description = getFirstPropertyValue(frame, "QueryDescription");
    _startTime = getStartTime(frame);
    _endTime = getEndTime(frame);
    _dbSqlRecorderSet = dbSqlRecorderSet;
    if (_query != null) {
      _dbSqlRecorderSet.addExecution(frame);
    }
  }

  public String getArgs() {
    return _args;
  }

  public String getDescription() {
    return _description;
  }

  public Double getDurationInSeconds() {
    // Converts the millisecond difference to seconds, so an elapsed time of 350 gives 0.35
    // whatever the offset.
    return (_endTime.getTime() - _startTime.getTime())/1000.0;
  }

  public Date getEndTime() {
    return _endTime;
  }

  public Integer getRowCount() {
    return _affectedRowCount;
  }

  public String getSQL() {
    return _query;
  }

  public Date getStartTime() {
    return _startTime;
  }

  public String getTableName() {
    return _tableName;
  }

  /**
   * Checks this frame, then each parent in turn, and returns null when no frame up the chain has
   * the property.
   */
  private String getFirstPropertyValue(final ProfilerFrame frame, final String property) {
    if (frame.hasProperty(property)) {
      return frame.getPropertyValue(property);
    } else if (frame.getParent() != null) {
      return getFirstPropertyValue(frame.getParent(), property);
    } else {
      return null;
    }
  }

  private Date getStartTime(final ProfilerFrame frame) {
    return new Date(_rootStack.getStartTime() + frame.getOffset());
  }

  private Date getEndTime(final ProfilerFrame frame) {
    return new Date(_rootStack.getStartTime() + frame.getOffset() + frame.getElapsedTime());
  }

}
