/*
 * Holds SQL text and an optional parameter wrapper; toString returns the SQL alone when the
 * wrapper is null, otherwise the SQL, a newline, " Parameters:" and the wrapper's text.
 */
package com.elnovio.pl.system.database;

/**
 * Renders SQL text together with its parameters for debugging.
 */
public class SQLDebugWrapper {

  private String _sql;
  private ParameterDebugWrapper _parameterDebugWrapper;

  public SQLDebugWrapper(String sql, ParameterDebugWrapper parameterDebugWrapper) {
    _sql = sql;
    _parameterDebugWrapper = parameterDebugWrapper;
  }

  public String toString() {
    if (_parameterDebugWrapper == null)
      return _sql;
    else
      return _sql + "\n Parameters:" + _parameterDebugWrapper.toString();
  }
}
