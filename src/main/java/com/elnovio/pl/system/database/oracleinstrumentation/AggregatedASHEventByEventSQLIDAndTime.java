/*
 * Extends the per-query, per-time count with a wait event, so equality and hashing cover sample
 * time, query and event.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import java.math.BigDecimal;
import java.util.Date;

public class AggregatedASHEventByEventSQLIDAndTime
  extends AggregatedASHEventBySQLIDAndTime {
  private ASHWaitEvent _event;

  public AggregatedASHEventByEventSQLIDAndTime(final Date sampleTime, final OracleQuery oracleQuery, final ASHWaitEvent event, final BigDecimal count) {
    super(sampleTime, oracleQuery, count);
    _event = event;
  }

  public ASHWaitEvent getEvent() {
    return _event;
  }

  /**
   * The event hash is added to the query and time hash, matching the three-part equality below.
   */
  @Override
  public int hashCode() {
    return super.hashCode() + _event.hashCode();
  }

  @Override
  public boolean equals(final Object obj) {
    final AggregatedASHEventByEventSQLIDAndTime other = (AggregatedASHEventByEventSQLIDAndTime) obj;
    return super.equals(other) && _event.equals(other.getEvent());
  }
}
