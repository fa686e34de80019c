package com.elnovio.pl.system.database.dmv;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Records one wait type's request count and its total, longest and signal wait times. Averages are
 * rounded to 2 decimals with HALF_EVEN. The trimmed average leaves out the single longest wait.
 * The percentage fields stay zero until a caller passes the total or filtered wait time to their
 * update methods.
 */
public class WaitStat
{
  private String _waitType;
  private Long _requests;
  private Long _waitTime;
  private Long _maxWaitTime;
  private Long _signalWaitTime;
  /**
   * The flag is only stored and exposed here, and no calculation in this class reads it.
   */
  private boolean _filteredOut;
  private BigDecimal _percent = BigDecimal.ZERO;
  private BigDecimal _filteredPercent = BigDecimal.ZERO;

  public WaitStat(String waitType, Long requests, Long waitTime, Long maxWaitTime, Long signalWaitTime, boolean filteredOut)
  {
    _waitType = waitType;
    _requests = requests;
    _waitTime = waitTime;
    _maxWaitTime = maxWaitTime;
    _signalWaitTime = signalWaitTime;
    _filteredOut = filteredOut;
  }

  public String getWaitType()
  {
    return _waitType;
  }

  public Long getRequests()
  {
    return _requests;
  }

  public Long getWaitTime()
  {
    return _waitTime;
  }

  public Long getMaxWaitTime()
  {
    return _maxWaitTime;
  }

  public BigDecimal getAvgWaitTime()
  {
    return getAvgWaitTimeCore(_waitTime, _requests);
  }

  /**
   * Removes the longest wait and one request before averaging: 1000 ms total, 400 ms longest and 5
   * requests give 600/4 = 150.00. A single request returns the whole wait time.
   */
  public BigDecimal getSemiTrimmedAvgWaitTime()
  {
    if (_requests == 1)
    {
      return new BigDecimal(_waitTime);
    }
    return getAvgWaitTimeCore(_waitTime - _maxWaitTime, _requests - 1);
  }

  /**
   * A zero wait time returns zero before any division, so zero requests with zero wait do not
   * divide. 7 ms over 3 requests gives 2.33.
   */
  private BigDecimal getAvgWaitTimeCore(long waitTime, long requests)
  {
    if (waitTime == 0)
    {
      return BigDecimal.ZERO;
    }
    return new BigDecimal(waitTime).divide(new BigDecimal(requests), 2, RoundingMode.HALF_EVEN);
  }

  public Long getSignalWaitTime()
  {
    return _signalWaitTime;
  }

  public boolean isFilteredOut()
  {
    return _filteredOut;
  }

  public void setFilteredOut(boolean filteredOut)
  {
    _filteredOut = filteredOut;
  }

  public BigDecimal getPercent()
  {
    return _percent;
  }

  /**
   * The caller supplies the total across all wait types: 250 of 1000 gives 25.00.
   */
  public void updatePercent(long totalWaitTime)
  {
    _percent = new BigDecimal(_waitTime * 100).divide(new BigDecimal(totalWaitTime), 2, RoundingMode.HALF_EVEN);
  }

  public BigDecimal getFilteredPercent()
  {
    return _filteredPercent;
  }

  /**
   * Same calculation against the filtered total, passed as a `Long` and unboxed.
   */
  public void updateFilteredPercent(Long filteredWaitTime)
  {
    _filteredPercent = new BigDecimal(_waitTime * 100).divide(new BigDecimal(filteredWaitTime), 2, RoundingMode.HALF_EVEN);
  }
}
