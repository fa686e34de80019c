/*
 * Adds a wait event to the query, action and time key; the event is asserted non-null when
 * assertions are enabled.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import java.math.BigDecimal;
import java.util.Date;

public class AggregatedASHEventBySQLIDActionEventAndTime
  extends AggregatedASHEventBySQLIDActionAndTime {
  private ASHWaitEvent _event;

  public AggregatedASHEventBySQLIDActionEventAndTime(final Date sampleTime, final OracleQuery oracleQuery, final OracleAction action, final ASHWaitEvent event, final BigDecimal count) {
    super(sampleTime, oracleQuery, action, count);
    assert (event != null);
    _event = event;
  }

  public ASHWaitEvent getEvent() {
    return _event;
  }

  @Override
  public int hashCode() {
    return super.hashCode() + _event.hashCode();
  }

  @Override
  public boolean equals(final Object obj) {
    final AggregatedASHEventBySQLIDActionEventAndTime other = (AggregatedASHEventBySQLIDActionEventAndTime) obj;
    // Compares the event first, then hands query, action and time to the parent's equals.
    return _event.equals(other.getEvent()) && super.equals(obj);
  }

}
