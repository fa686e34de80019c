package com.elnovio.pl.system.database.oracleinstrumentation;

import java.math.BigDecimal;

/**
 * The approximate DB Time ASH recorded for one query (SQL id) in one wait event, wait class and
 * session state. This is not an ASHWaitEvent: it ties the wait event to the query.
 */
public class SQLIDASHWaitEvent {

  private final OracleQuery _oracleQuery;
  private final String _sessionState;
  private final ASHWaitClass _waitClass;
  private final ASHWaitEvent _event;
  private BigDecimal _dbTime;

  /**
   * @param oracleQuery  The Oracle query the samples belong to
   * @param sessionState The Oracle session state identifying if the user from ASH was ON CPU or WAITING for an event or UNKNOWN
   * @param waitClass    The Oracle wait class of the wait event
   * @param event        The Oracle wait event this represents
   * @param dbTime       The approximate amount of DB Time spent with this wait
   */
  public SQLIDASHWaitEvent(OracleQuery oracleQuery, String sessionState, ASHWaitClass waitClass, ASHWaitEvent event, BigDecimal dbTime) {
    _oracleQuery = oracleQuery;
    _sessionState = sessionState;
    _waitClass = waitClass;
    _event = event;
    _dbTime = dbTime;
  }

  public OracleQuery getOracleQuery() {
    return _oracleQuery;
  }

  public String getSessionState() {
    return _sessionState;
  }

  public ASHWaitClass getWaitClass() {
    return _waitClass;
  }

  public ASHWaitEvent getEvent() {
    return _event;
  }

  public BigDecimal getDbTime() {
    return _dbTime;
  }

  /**
   * Adds the DB Time of the other wait event to this one.
   */
  public void aggregate(SQLIDASHWaitEvent other) {
    _dbTime = _dbTime.add(other.getDbTime());
  }
}
