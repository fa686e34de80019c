package com.elnovio.pl.system.database.oracleinstrumentation;

/**
 * A query known only by its SQL id, action name and text, as read from AWR or ASH.
 */
public class OracleQueryStubImpl implements OracleQueryStub {

  private final String _sqlid;
  private final String _actionName;
  private final String _queryText;

  public OracleQueryStubImpl(String sqlid, String actionName, String queryText) {
    _sqlid = sqlid;
    _actionName = actionName;
    _queryText = queryText;
  }

  @Override
  public String getSQLID() {
    return _sqlid;
  }

  @Override
  public String getActionName() {
    return _actionName;
  }

  @Override
  public String getQueryText() {
    return _queryText;
  }
}
