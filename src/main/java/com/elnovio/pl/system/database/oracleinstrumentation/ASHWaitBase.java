/*
 * Accumulates ASH sample statistics for one named wait entry. It tracks a sample count, a count of
 * samples with no SQL ID, the first and latest sample times, and the set of queries seen.
 * Subclasses set the protected found flag.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import com.elnovio.pl.system.database.awr.AWRInfoBuilder;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Parent class for ASHWaitClass and ASHWaitEvent
 * <p/>
 */
abstract class ASHWaitBase extends OracleSafeFileNameableImpl {

  protected boolean _found;

  protected int _count = 0;

  private int _nullSQLIDCount;

  private Date _firstSampleTime;
  private Date _lastSampleTime;

  /**
   * As a HashSet, this keeps one entry per query as judged by OracleQuery's equals and hashCode.
   */
  private final Set<OracleQuery> _queries = new HashSet<OracleQuery>();

  protected ASHWaitBase( String name ) {
    super( name );
  }

  public boolean isFound() {
    return _found;
  }

  public void incrementCount() {
    _count++;
  }

  public int getCount() {
    return _count;
  }

  public void incrementNullSQLIDCount() {
    _nullSQLIDCount++;
  }

  public int getNullSQLIDCount() {
    return _nullSQLIDCount;
  }

  /**
   * The first call fixes the first time for good and every call overwrites the last, so times must
   * arrive in ascending order for the interval to be non-negative.
   */
  public void updateFirstAndLastSampleTimes( Date sampleTime ) {
    if ( _firstSampleTime == null ) {
      _firstSampleTime = sampleTime;
    }
    _lastSampleTime = sampleTime;
  }
  
  public Date getFirstSampleTime() {
    return _firstSampleTime;
  }

  public Date getLastSampleTime() {
    return _lastSampleTime;
  }

  /**
   * Returns zero before any sample. Otherwise it divides the millisecond difference by
   * AWRInfoBuilder.DECIMAL_1000, keeping three decimals with half-even rounding.
   */
  public BigDecimal getSampleTimeIntervalInSeconds() {
    if ( _firstSampleTime == null ) {
      return BigDecimal.ZERO;
    }
    return new BigDecimal( _lastSampleTime.getTime()-_firstSampleTime.getTime() )
      .divide( AWRInfoBuilder.DECIMAL_1000, 3, RoundingMode.HALF_EVEN );
  }

  public void addQuery( OracleQuery oracleQuery ) {
    _queries.add( oracleQuery );
  }

  public Set<OracleQuery> getQueries() {
    return _queries;
  }

}
