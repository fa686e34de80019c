package com.elnovio.pl.system.database.impl;

/**
 * A column expression whose SQL text is set by the caller. Its "?" placeholders are bound, in
 * order, to the parameters added through addParameter or getParameters.
 */
public class SimpleRawExpression extends SQLColumnExpression {

  private String _sql;

  public void setSQLExpression(String sql) {
    _sql = sql;
  }

  public String getSQLExpression() {
    return _sql;
  }
}
