/*
 * Counts samples for one query and one action at one sample time; the action may be null.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import java.math.BigDecimal;
import java.util.Date;

public class AggregatedASHEventBySQLIDActionAndTime
  extends AggregatedASHEventBySQLIDAndTime {
  private OracleAction _action;

  public AggregatedASHEventBySQLIDActionAndTime(final Date sampleTime, final OracleQuery oracleQuery, final OracleAction action, final BigDecimal count) {
    super(sampleTime, oracleQuery, count);
    _action = action;
  }


  public OracleAction getAction() {
    return _action;
  }

  public String getActionName() {
    return _action != null ? _action.getName() : null;
  }


  /**
   * A null action leaves the query and time hash unchanged, which agrees with equals treating two
   * null actions as equal.
   */
  @Override
  public int hashCode() {
    final int superHashCode = super.hashCode();
    if (_action == null) {
      return superHashCode;
    }
    return superHashCode + _action.hashCode();
  }

  @Override
  public boolean equals(final Object obj) {
    final AggregatedASHEventBySQLIDActionAndTime other = (AggregatedASHEventBySQLIDActionAndTime) obj;
    // Differing nullness ends the comparison before the action's equals is reached.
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
