package com.elnovio.pl.system.database.oracleinstrumentation;

/**
 * A bind variable value of a query as sampled by AWR (DBA_HIST_SQLBIND) in one snapshot.
 */
public class AWRBindVariable {

  private final String _variableName;
  private final String _variableValue;
  private final int _variablePosition;
  private final String _lastCaptured;
  private final int _snapID;

  public AWRBindVariable(String variableName, String variableValue, int variablePosition, String lastCaptured, int snapID) {
    _variableName = variableName;
    _variableValue = variableValue;
    _variablePosition = variablePosition;
    _lastCaptured = lastCaptured;
    _snapID = snapID;
  }

  public String getVariableName() {
    return _variableName;
  }

  public String getVariableValue() {
    return _variableValue;
  }

  public int getVariablePosition() {
    return _variablePosition;
  }

  /**
   * @return when AWR captured the value, as the text the query read
   */
  public String getLastCaptured() {
    return _lastCaptured;
  }

  public int getSnapID() {
    return _snapID;
  }
}
