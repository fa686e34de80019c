/*
 * Base for the sample counts: one count per sample time, with equality and hashing on the time
 * alone so subclasses add their own keys on top.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import java.math.BigDecimal;
import java.util.Date;

public class AggregatedASHEventByTime {
  protected Date _sampleTime;
  protected BigDecimal _count;

  public AggregatedASHEventByTime(final Date sampleTime, final BigDecimal count) {
    _count = count;
    _sampleTime = sampleTime;
  }

  public Date getSampleTime() {
    return _sampleTime;
  }

  public BigDecimal getCount() {
    return _count;
  }

  /**
   * Adds another row's count to this one by replacing this row's BigDecimal; the other row's count
   * is left as it was.
   */
  public void incrementCount(final AggregatedASHEventByTime other) {
    _count = _count.add(other.getCount());
  }


  @Override
  public int hashCode() {
    return _sampleTime.hashCode();
  }

  @Override
  public boolean equals(final Object obj) {
    final AggregatedASHEventByTime other = (AggregatedASHEventByTime) obj;
    return _sampleTime.equals(other.getSampleTime());
  }
}
