/*
 * Counts samples for one action at one sample time, keyed by time and action so rows with the same
 * pair can be merged with the base class's incrementCount.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import java.math.BigDecimal;
import java.util.Date;

public class AggregatedASHEventByActionAndTime
  extends AggregatedASHEventByTime {
  private OracleAction _action;

  public AggregatedASHEventByActionAndTime(final OracleAction action, final Date sampleTime, final BigDecimal count) {
    super(sampleTime, count);
    _action = action;
  }


  public OracleAction getAction() {
    return _action;
  }

  public String getActionName() {
    return _action != null ? _action.getName() : null;
  }


  /**
   * A null action adds zero to the time hash, which agrees with equals treating two null actions
   * as equal.
   */
  @Override
  public int hashCode() {
    return super.hashCode() + (_action != null ? _action.hashCode() : 0);
  }

  @Override
  public boolean equals(final Object obj) {
    final AggregatedASHEventByActionAndTime other = (AggregatedASHEventByActionAndTime) obj;
    if (_action != null && other.getAction() == null ||
        _action == null && other.getAction() != null) {
      return false;
    }
    if (_action == null) {
      return super.equals(other);
    }
    return super.equals(other) && _action.equals(other.getAction());
  }
}
