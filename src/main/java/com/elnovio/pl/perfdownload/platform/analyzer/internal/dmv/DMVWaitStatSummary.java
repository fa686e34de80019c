/*
 * Holds a list of wait statistics together with total wait time and total signal wait time, and
 * computes at construction the split of the total between signal and non-signal waiting as
 * percentages. All values are fixed once built.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal.dmv;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class DMVWaitStatSummary {
  //----------------------------------------------------------------------------
  // Constructors
  //----------------------------------------------------------------------------

  public DMVWaitStatSummary(
      List<WaitStat> waitStats, long totalWaitTime, long totalSignalWaitTime) 
  {
    // The list is stored as given, so later changes to the caller's list show through
    // getWaitStats.
    _waitStats = waitStats;
    _totalWaitTime = totalWaitTime;
    _totalSignalWaitTime = totalSignalWaitTime;
    
    // A zero total would make the division below throw ArithmeticException, so both percentages
    // are set to zero instead.
    if (_totalWaitTime == 0) {
      _totalSignalWaitTimePercentage = BigDecimal.ZERO;
      _totalNonsignalWaitTimePercentage = BigDecimal.ZERO;
    }
    else {
      // Signal share is signal * 100 / total, rounded to 2 decimals with HALF_EVEN. For example,
      // 250 of 1000 gives 25.00, and 1 of 3 gives 33.33.
      _totalSignalWaitTimePercentage =
          new BigDecimal(_totalSignalWaitTime).multiply(new BigDecimal(100)).
          divide(new BigDecimal(_totalWaitTime), 2, RoundingMode.HALF_EVEN);
      // The non-signal share is taken as 100 minus the signal share rather than divided
      // separately, so the two always add up to exactly 100 (33.33 + 66.67).
      _totalNonsignalWaitTimePercentage =
          new BigDecimal(100).subtract(_totalSignalWaitTimePercentage);
    }
  }
  
  //----------------------------------------------------------------------------

  //----------------------------------------------------------------------------
  // Methods
  //----------------------------------------------------------------------------
  
  public List<WaitStat> getWaitStats() {
    return _waitStats;
  }
  
  //----------------------------------------------------------------------------
  
  public long getTotalWaitTime() {
    return _totalWaitTime;
  }
  
  //----------------------------------------------------------------------------
  
  public long getTotalSignalWaitTime() {
    return _totalSignalWaitTime;
  }
  
  //----------------------------------------------------------------------------
  
  public BigDecimal getTotalSignalWaitTimePercentage() {
    return _totalSignalWaitTimePercentage;
  }

  //----------------------------------------------------------------------------
  
  public BigDecimal getTotalNonsignalWaitTimePercentage() {
    return _totalNonsignalWaitTimePercentage;
  }
  
  //----------------------------------------------------------------------------

  //----------------------------------------------------------------------------
  // Member Variables
  //----------------------------------------------------------------------------
  
  private List<WaitStat> _waitStats;
  private long _totalWaitTime;
  private long _totalSignalWaitTime;
  private BigDecimal _totalSignalWaitTimePercentage;
  private BigDecimal _totalNonsignalWaitTimePercentage;
  
  //----------------------------------------------------------------------------
}
