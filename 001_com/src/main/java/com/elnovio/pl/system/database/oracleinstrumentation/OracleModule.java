/*
 * Contract for a named module that collects the actions and queries run under it and carries DB
 * time figures: a running non-action total, plus replaceable non-SQLID, non-SQLID non-action and
 * total values.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import java.math.BigDecimal;
import java.util.Set;

public interface OracleModule {
  Set<OracleAction> getActions();

  void addAction(OracleAction oracleAction);

  String getName();

  void addQuery(OracleQuery oracleQuery);

  Set<OracleQuery> getQueries();

  void incrementNonActionDBTime(BigDecimal dbTime);

  BigDecimal getNonActionDBTime();

  void setNonSQLIDDBTime(BigDecimal nonSQLIDDBTime);

  BigDecimal getNonSQLIDDBTime();

  void setNonSQLIDNonActionDBTime(BigDecimal nonSQLIDNonActionDBTime);

  BigDecimal getNonSQLIDNonActionDBTime();

  void setTotalDBTime(BigDecimal totalDBTime);
}
