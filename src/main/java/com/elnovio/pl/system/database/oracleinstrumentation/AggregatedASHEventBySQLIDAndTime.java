/*
 * Counts samples for one query at one sample time and exposes the query's id and text, both null
 * when no query is set.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import java.math.BigDecimal;
import java.util.Date;

public class AggregatedASHEventBySQLIDAndTime
  extends AggregatedASHEventByTime {
  private OracleQuery _oracleQuery;

  public AggregatedASHEventBySQLIDAndTime(final Date sampleTime, final OracleQuery oracleQuery, final BigDecimal count) {
    super(sampleTime, count);
    _oracleQuery = oracleQuery;
  }

  public OracleQuery getOracleQuery() {
    return _oracleQuery;
  }

  public String getSQLID() {
    return _oracleQuery != null ? _oracleQuery.getSQLID() : null;
  }

  public String getSQLText() {
    return _oracleQuery != null ? _oracleQuery.getQueryText() : null;
  }


  /**
   * A null query contributes nothing, so rows without a query hash by time alone, in line with
   * equals.
   */
  @Override
  public int hashCode() {
    final int superHashCode = super.hashCode();
    if (_oracleQuery == null) {
      return superHashCode;
    }
    return superHashCode + _oracleQuery.hashCode();
  }

  @Override
  public boolean equals(final Object obj) {
    final AggregatedASHEventBySQLIDAndTime other = (AggregatedASHEventBySQLIDAndTime) obj;
    // Either both queries are null and only the time is compared, or both are set and must also be
    // equal.
    if (_oracleQuery == null && other.getOracleQuery() != null ||
        _oracleQuery != null && other.getOracleQuery() == null) {
      return false;
    }
    if (_oracleQuery == null) {
      return super.equals(other);
    }
    return super.equals(other) && _oracleQuery.equals(other.getOracleQuery());
  }
}
