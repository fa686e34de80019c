package com.elnovio.pl.system.database.oracleinstrumentation;

/**
 * The least that is known of a query: its SQL id, the action that ran it and its text. Queries
 * seen in only one snapshot of an interval are kept as just this.
 */
public interface OracleQueryStub {

  public String getSQLID();

  public String getActionName();

  public String getQueryText();
}
