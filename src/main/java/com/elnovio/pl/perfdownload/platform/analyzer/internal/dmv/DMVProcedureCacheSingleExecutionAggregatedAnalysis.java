/*
 * Holds one immutable summary of a group of procedure-cache entries: the entry count, the range of
 * creation times, the largest creation-to-snapshot gap, and the total and maximum of elapsed time,
 * worker time, logical reads and physical reads. The constructor converts the four time figures
 * from milliseconds to seconds once, so every getter returns a stored value with no further
 * arithmetic.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal.dmv;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

public class DMVProcedureCacheSingleExecutionAggregatedAnalysis {

  /**
   * All four BigDecimal time arguments must be non-null, since each is divided at once; the Date
   * and Long arguments are stored as given and may be null.
   */
  public DMVProcedureCacheSingleExecutionAggregatedAnalysis(int numEntries,
                                                            Date minCreationTime,
                                                            Date maxCreationTime,
                                                            Long maxTimeBetweenCreationAndSnapshot,
                                                            BigDecimal totalElapsedTimeInMilliseconds,
                                                            BigDecimal maxElapsedTimeInMilliseconds,
                                                            BigDecimal totalWorkerTimeInMilliseconds,
                                                            BigDecimal maxWorkerTimeInMilliseconds,
                                                            Long totalLogicalReads,
                                                            Long maxLogicalReads,
                                                            Long totalPhysicalReads,
                                                            Long maxPhysicalReads) {
    _numEntries = numEntries;
    _minCreationTime = minCreationTime;
    _maxCreationTime = maxCreationTime;
    _maxTimeBetweenCreationAndSnapshot = maxTimeBetweenCreationAndSnapshot;
    // Divides by 1000 to three decimal places with HALF_UP rounding: 1234.5 ms gives 1.2345,
    // rounded to 1.235 s, while 0.4 ms gives 0.0004, rounded to 0.000 s.
    _totalElapsedTimeInSeconds = totalElapsedTimeInMilliseconds.divide(DECIMAL_1000, 3, RoundingMode.HALF_UP);
    _maxElapsedTimeInSeconds = maxElapsedTimeInMilliseconds.divide(DECIMAL_1000, 3, RoundingMode.HALF_UP);
    _totalWorkerTimeInSeconds = totalWorkerTimeInMilliseconds.divide(DECIMAL_1000, 3, RoundingMode.HALF_UP);
    _maxWorkerTimeInSeconds = maxWorkerTimeInMilliseconds.divide(DECIMAL_1000, 3, RoundingMode.HALF_UP);
    _totalLogicalReads = totalLogicalReads;
    _maxLogicalReads = maxLogicalReads;
    _totalPhysicalReads = totalPhysicalReads;
    _maxPhysicalReads = maxPhysicalReads;
  }

  public int getNumEntries() {
    return _numEntries;
  }

  public Date getMinCreationTime() {
    return _minCreationTime;
  }

  public Date getMaxCreationTime() {
    return _maxCreationTime;
  }

  /**
   * Returned exactly as passed in, in whatever unit the caller used; unlike the time totals it
   * gets no conversion.
   */
  public Long getMaxTimeBetweenCreationAndSnapshot() {
    return _maxTimeBetweenCreationAndSnapshot;
  }

  public BigDecimal getTotalElapsedTimeInSeconds() {
    return _totalElapsedTimeInSeconds;
  }

  public BigDecimal getMaxElapsedTimeInSeconds() {
    return _maxElapsedTimeInSeconds;
  }

  public BigDecimal getTotalWorkerTimeInSeconds() {
    return _totalWorkerTimeInSeconds;
  }

  public BigDecimal getMaxWorkerTimeInSeconds() {
    return _maxWorkerTimeInSeconds;
  }

  public Long getTotalLogicalReads() {
    return _totalLogicalReads;
  }

  public Long getMaxLogicalReads() {
    return _maxLogicalReads;
  }

  public Long getTotalPhysicalReads() {
    return _totalPhysicalReads;
  }

  public Long getMaxPhysicalReads() {
    return _maxPhysicalReads;
  }

  /**
   * Every field is final and set only by the constructor; the four time fields hold seconds, not
   * the milliseconds that were passed in.
   */
  private final int _numEntries;
  private final Date _minCreationTime;
  private final Date _maxCreationTime;
  private final Long _maxTimeBetweenCreationAndSnapshot;
  private final BigDecimal _totalElapsedTimeInSeconds;
  private final BigDecimal _maxElapsedTimeInSeconds;
  private final BigDecimal _totalWorkerTimeInSeconds;
  private final BigDecimal _maxWorkerTimeInSeconds;
  private final Long _totalLogicalReads;
  private final Long _maxLogicalReads;
  private final Long _totalPhysicalReads;
  private final Long _maxPhysicalReads;

  /**
   * The divisor for the millisecond-to-second conversion; a single shared instance is enough
   * because BigDecimal is immutable.
   */
  private static final BigDecimal DECIMAL_1000 = new BigDecimal(1000);
}
