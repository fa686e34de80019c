package com.elnovio.pl.system.database.oracleinstrumentation;

/**
 * One execution of a query captured by SQL Monitor, whether read from memory (gv$sql_monitor) or
 * from the reports Oracle kept on disk: the query, the execution ID and the monitor report text.
 */
public abstract class SQLMonitorCapturedExecutionCore
{
  private final OracleQuery _oracleQuery;
  private final String _report;
  private final String _sqlExecID;

  protected SQLMonitorCapturedExecutionCore( OracleQuery oracleQuery, String report, String sqlExecID )
  {
    _oracleQuery = oracleQuery;
    _report = report;
    _sqlExecID = sqlExecID;
  }

  public OracleQuery getOracleQuery()
  {
    return _oracleQuery;
  }

  public String getReport()
  {
    return _report;
  }

  public String getSqlExecID()
  {
    return _sqlExecID;
  }
}
