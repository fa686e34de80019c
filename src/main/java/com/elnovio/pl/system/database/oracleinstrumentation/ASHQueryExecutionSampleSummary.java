/*
 * Holds one summary of sampled query executions: a SQL id, an execution id, action, client id, a
 * sample count, and the earliest and latest sample times, all set by the constructor and read back
 * through getters.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import java.util.Date;

public class ASHQueryExecutionSampleSummary {
  private String _sqlid;
  private String _sqlExecId;
  /**
   * Boxed, so it may be null; nothing here checks it.
   */
  private Integer _count;
  private String _action;
  private String _clientId;
  /**
   * Stored as passed; the constructor does not check that the minimum precedes the maximum.
   */
  private Date _minSampleTime;
  private Date _maxSampleTime;


  /**
   * count comes after action and clientId in the argument list, unlike the field order;
   * positional callers must keep that order.
   */
  public ASHQueryExecutionSampleSummary(String sqlid, String sqlExecId, String action, String clientId, Integer count, Date minSampleTime, Date maxSampleTime) {
    _sqlid = sqlid;
    _sqlExecId = sqlExecId;
    _count = count;
    _action = action;
    _clientId = clientId;
    _minSampleTime = minSampleTime;
    _maxSampleTime = maxSampleTime;
  }

  public String getSqlid() {
    return _sqlid;
  }

  public String getSqlExecId() {
    return _sqlExecId;
  }

  public String getAction() {
    return _action;
  }

  public String getClientId() {
    return _clientId;
  }

  /**
   * Unboxing a null count in the caller throws NullPointerException.
   */
  public Integer getCount() {
    return _count;
  }

  public Date getMinSampleTime() {
    return _minSampleTime;
  }

  public Date getMaxSampleTime() {
    return _maxSampleTime;
  }

}
