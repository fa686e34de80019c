/*
 * An immutable value object: each field is set once by the constructor and read back unchanged by
 * its getter, with no computation or validation in between.
 */
package com.elnovio.pl.system.database.dbmsinstrumentation;

import java.math.BigDecimal;

/**
 * One row of a {@link MessagingAnalysis}: millisecond statistics between two message history
 * columns for one time group, destination and status.
 */
public class MessagingAnalysisRow {
  /**
   * Both group fields are boxed Integers, so either can be null; nothing here checks them.
   */
  private final Integer _mostGranularGroup;
  private final Integer _leastGranularGroup;
  private final Integer _destinationID;
  private final String _destinationName;
  private final String _status;
  /**
   * The count and the four statistics are kept exactly as passed in, with no scale or rounding
   * applied here.
   */
  private final BigDecimal _numRows;
  private final BigDecimal _minNumMillis;
  private final BigDecimal _maxNumMillis;
  private final BigDecimal _avgNumMillis;
  private final BigDecimal _stddevNumMillis;

  /**
   * Parameters are positional and several share a type (three Integers, five BigDecimals), so
   * swapping two compiles without error; keep callers in step with this order. All ten values are
   * immutable library types, so a row cannot change after construction.
   */
  public MessagingAnalysisRow(Integer mostGranularGroup, Integer leastGranularGroup, Integer destinationID, String destinationName, String status, BigDecimal numRows, BigDecimal minNumMillis, BigDecimal maxNumMillis, BigDecimal avgNumMillis, BigDecimal stddevNumMillis) {
    _mostGranularGroup = mostGranularGroup;
    _leastGranularGroup = leastGranularGroup;
    _destinationID = destinationID;
    _destinationName = destinationName;
    _status = status;
    _numRows = numRows;
    _minNumMillis = minNumMillis;
    _maxNumMillis = maxNumMillis;
    _avgNumMillis = avgNumMillis;
    _stddevNumMillis = stddevNumMillis;
  }

  public Integer getMostGranularGroup() {
    return _mostGranularGroup;
  }

  public Integer getLeastGranularGroup() {
    return _leastGranularGroup;
  }

  public Integer getDestinationID() {
    return _destinationID;
  }

  public String getDestinationName() {
    return _destinationName;
  }

  public String getStatus() {
    return _status;
  }

  public BigDecimal getNumRows() {
    return _numRows;
  }

  public BigDecimal getMinNumMillis() {
    return _minNumMillis;
  }

  public BigDecimal getMaxNumMillis() {
    return _maxNumMillis;
  }

  public BigDecimal getAvgNumMillis() {
    return _avgNumMillis;
  }

  public BigDecimal getStddevNumMillis() {
    return _stddevNumMillis;
  }
}
