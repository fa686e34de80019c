package com.elnovio.pl.system.database.oracleinstrumentation;

public class ASHQueryExecutionSampleSummary {
  private String _sqlid;
  private String _sqlExecId;
  private Integer _count;
  private String _action;
  private String _clientId;


  /**
   * count comes last in the argument list, after action and clientId, unlike the field order;
   * positional callers must keep that order.
   */
  public ASHQueryExecutionSampleSummary(String sqlid, String sqlExecId, String action, String clientId, Integer count) {
    _sqlid = sqlid;
    _sqlExecId = sqlExecId;
    _count = count;
    _action = action;
    _clientId = clientId;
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

  public Integer getCount() {
    return _count;
  }

}
