/*
 * Counts samples for one wait class at one sample time.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import java.math.BigDecimal;
import java.util.Date;

public class AggregatedASHEventByWaitClassAndTime
  extends AggregatedASHEventByTime {
  private ASHWaitClass _waitClass;

  public AggregatedASHEventByWaitClassAndTime(final ASHWaitClass waitClass, final Date sampleTime, final BigDecimal count) {
    super(sampleTime, count);
    _waitClass = waitClass;
  }

  public ASHWaitClass getWaitClass() {
    return _waitClass;
  }

  /**
   * Combines the time hash with the wait class hash, matching equals, which requires both to be
   * equal.
   */
  @Override
  public int hashCode() {
    return super.hashCode() + _waitClass.hashCode();
  }

  @Override
  public boolean equals(final Object obj) {
    final AggregatedASHEventByWaitClassAndTime other = (AggregatedASHEventByWaitClassAndTime) obj;
    return super.equals(other) && _waitClass.equals(other.getWaitClass());
  }
}
