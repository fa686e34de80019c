package com.elnovio.pl.system.database.oracleinstrumentation;

import java.math.BigDecimal;

/**
 * A SQLIDASHWaitEvent that also records the action that ran the query.
 */
public class SQLIDActionASHWaitEvent extends SQLIDASHWaitEvent {

  private final OracleAction _action;

  public SQLIDActionASHWaitEvent(OracleQuery oracleQuery, OracleAction action, ASHWaitEvent event, String sessionState, ASHWaitClass waitClass, BigDecimal dbTime) {
    super(oracleQuery, sessionState, waitClass, event, dbTime);
    _action = action;
  }

  /**
   * @return the action that ran the query; may be null
   */
  public OracleAction getAction() {
    return _action;
  }
}
