/*
 * Pairs a query and an action with the DB time attributed to them. All three are set once by the
 * only constructor, whose dbTime argument replaces the ZERO default, and afterwards they are only
 * read.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import java.math.BigDecimal;

public class ASHResourceUsage {
  private OracleQuery _query;
  private OracleAction _action;
  private BigDecimal _dbTime = BigDecimal.ZERO;

  public ASHResourceUsage(OracleQuery query, OracleAction action, BigDecimal dbTime) {
    _query = query;
    _action = action;
    _dbTime = dbTime;
  }

  public OracleQuery getQuery() {
    return _query;
  }

  public OracleAction getAction() {
    return _action;
  }

  public BigDecimal getDbTime() {
    return _dbTime;
  }
}
