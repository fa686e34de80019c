/*
 * Counts samples of one wait event at one sample time, and also keeps the event's wait class.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import java.math.BigDecimal;
import java.util.Date;

public class AggregatedASHEventByEventWaitClassAndTime
  extends AggregatedASHEventByTime {
  private ASHWaitEvent _event;
  private ASHWaitClass _waitClass;

  public AggregatedASHEventByEventWaitClassAndTime(final ASHWaitEvent event, final Date sampleTime, final BigDecimal count) {
    super(sampleTime, count);
    // The wait class is taken from the event at construction and is not part of equals or
    // hashCode, so two rows with the same event and time are equal.
    _waitClass = event.getWaitClass();
    _event = event;
  }

  public ASHWaitEvent getEvent() {
    return _event;
  }

  public ASHWaitClass getWaitClass() {
    return _waitClass;
  }

  @Override
  public int hashCode() {
    return super.hashCode() + _event.hashCode();
  }

  @Override
  public boolean equals(final Object obj) {
    final AggregatedASHEventByEventWaitClassAndTime other = (AggregatedASHEventByEventWaitClassAndTime) obj;
    return super.equals(other) && _event.equals(other.getEvent());
  }
}
