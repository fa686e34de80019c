/*
 * Contract for a named module that gathers its actions and queries and counts wait events recorded
 * without an action.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import java.util.Set;

public interface OracleModule {
  Set<OracleAction> getActions();

  void addAction(OracleAction action);

  String getName();

  void addQuery(OracleQuery query);

  Set<OracleQuery> getQueries();

  void incrementNonActionWaitEventCount();
}
