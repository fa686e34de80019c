/*
 * Holds a list of wait stats with their total and signal wait times, and computes the signal and
 * non-signal shares of the total wait as two-decimal percentages once, at construction; the
 * getters only return the stored values.
 */
package com.elnovio.pl.system.database.dmv;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

/**
 * This object wraps wait type metrics.
 */
public class DMVWaitStatSummary {

  private List<WaitStat> _waitStats;
  private long _totalWaitTime;
  private long _totalSignalWaitTime;
  private BigDecimal _totalSignalWaitTimePercentage;
  private BigDecimal _totalNonsignalWaitTimePercentage;

  public DMVWaitStatSummary ( List<WaitStat> waitStats, long totalWaitTime, long totalSignalWaitTime ) {
    _waitStats = waitStats;
    _totalWaitTime = totalWaitTime;
    _totalSignalWaitTime = totalSignalWaitTime;

    // A zero total would make the division throw ArithmeticException, so both percentages are set
    // to zero instead.
    if( _totalWaitTime == 0 ) {
      _totalSignalWaitTimePercentage = BigDecimal.ZERO;
      _totalNonsignalWaitTimePercentage = BigDecimal.ZERO;
    } else {
      // Multiplying by 100 before dividing keeps precision: a signal time of 1 out of a total of 3
      // gives 100/3, rounded half-even to 33.33.
      _totalSignalWaitTimePercentage = new BigDecimal(_totalSignalWaitTime)
          .multiply( new BigDecimal (100 ))
          .divide(new BigDecimal(_totalWaitTime), 2, RoundingMode.HALF_EVEN);

      // Taken as the remainder of 100 so the two shares sum to exactly 100, e.g. 100 - 33.33 =
      // 66.67.
      _totalNonsignalWaitTimePercentage = new BigDecimal(100).subtract (_totalSignalWaitTimePercentage);
    }
  }

  public List<WaitStat> getWaitStats() {
    return _waitStats;
  }

  public long getTotalWaitTime() {
    return _totalWaitTime;
  }

  public long getTotalSignalWaitTime() {
    return _totalSignalWaitTime;
  }

  public BigDecimal getTotalSignalWaitTimePercentage() {
    return _totalSignalWaitTimePercentage;
  }

  public BigDecimal getTotalNonsignalWaitTimePercentage() {
    return _totalNonsignalWaitTimePercentage;
  }

}
