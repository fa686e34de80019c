/*
 * Instances come only from the nested instantiator, which reads the wait columns of a RowData row
 * by name and marks wait types found in a fixed set as filtered out. Both percentage fields stay
 * zero until updatePercent or updateFilteredPercent is called with a total computed by the caller.
 * The comparator orders rows by descending total wait time. Average wait times are computed on
 * each call from the stored counts.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal.dmv;

import com.elnovio.pl.perfdownload.platform.analyzer.RowData;
import com.elnovio.pl.perfdownload.platform.analyzer.internal.SnapshotData;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

// This class wraps a row from SQL Server's wait stats DMV.

public class WaitStat
{
  // A set of wait types that we don't really care about.
  private static final Set<String> FILTERED_WAIT_TYPES = new HashSet<>(Arrays.asList(
          "BROKER_TO_FLUSH",
          "BROKER_TASK_STOP",
          "CHECKPOINT_QUEUE",
          "CLR_AUTO_EVENT",
          "CLR_MANUAL_EVENT",
          "CLR_SEMAPHORE",
          "DISPATCHER_QUEUE_SEMAPHORE",
          "FT_IFTS_SCHEDULER_IDLE_WAIT",
          "LAZYWRITER_SLEEP",
          "LOGMGR_QUEUE",
          "REQUEST_FOR_DEADLOCK_SEARCH",
          "RESOURCE_QUEUE",
          "SLEEP_SYSTEMTASK",
          "SLEEP_TASK",
          "SQLTRACE_BUFFER_FLUSH",
          "WAITFOR",
          "XE_DISPATCHER_WAIT",
          "XE_DISPATCHER_JOIN",
          "XE_TIMER_EVENT"));

  private String _waitType;
  private Long _requests;
  private Long _waitTime;
  private Long _maxWaitTime;
  private Long _signalWaitTime;
  private boolean _filteredOut;
  /**
   * Both percentages remain zero unless the matching update method is called.
   */
  private BigDecimal _percent = BigDecimal.ZERO;
  private BigDecimal _filteredPercent = BigDecimal.ZERO;

  private WaitStat(String waitType, Long requests, Long waitTime, Long maxWaitTime, Long signalWaitTime, boolean filteredOut)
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
   * Drops the single longest wait before averaging. For example, 5 requests totalling 1,000 ms
   * with a 600 ms maximum give 400 / 4 = 100.00. A lone request returns its whole wait time at
   * scale 0.
   */
  public BigDecimal getSemiTrimmedAvgWaitTime()
  {
    if (_requests == 1)
    {
      return new BigDecimal(_waitTime);
    }
    else
    {
      return getAvgWaitTimeCore(_waitTime - _maxWaitTime, _requests - 1);
    }
  }

  private BigDecimal getAvgWaitTimeCore(long _waitTime, long _requests)
  {
    // A zero wait time returns zero before any division takes place.
    if (_waitTime == 0)
    {
      return BigDecimal.ZERO;
    }
    else
    {
      BigDecimal scale = new BigDecimal(_waitTime);
      // HALF_EVEN at two places: 1,000 ms over 3 requests gives 333.33.
      return scale.divide(new BigDecimal(_requests), 2, RoundingMode.HALF_EVEN);
    }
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

  public void updatePercent(long totalWaitTime)
  {
    // The caller must pass a non-zero total; 250 ms out of 1,000 gives 25.00.
    _percent = new BigDecimal((_waitTime * 100L)).divide(new BigDecimal(totalWaitTime), 2, RoundingMode.HALF_EVEN);
  }

  public BigDecimal getFilteredPercent()
  {
    return _filteredPercent;
  }

  public void updateFilteredPercent(Long filteredWaitTime)
  {
    // Same calculation as updatePercent, but measured against the total that the caller supplies
    // for the filtered view.
    _filteredPercent = new BigDecimal((_waitTime * 100L)).divide(new BigDecimal(filteredWaitTime), 2, RoundingMode.HALF_EVEN);
  }

  static final class WaitStatsInstantiator implements SnapshotData.Instantiator<WaitStat>
  {
    /**
     * Reads each numeric column as a Long by its name and uses the stored wait type as the key for
     * filtering.
     */
    @Override
    public WaitStat reiffy(RowData row)
    {
      final String waitType = row.getColumnValue(String.class, "wait_type");

      // Exact, case-sensitive membership check against the fixed set of wait types.
      boolean filterOut = FILTERED_WAIT_TYPES.contains(waitType);

      return new WaitStat(waitType,
                          row.getColumnValue(Long.class, "waiting_tasks_count"),
                          row.getColumnValue(Long.class, "wait_time_ms"),
                          row.getColumnValue(Long.class, "max_wait_time_ms"),
                          row.getColumnValue(Long.class, "signal_wait_time_ms"),
                          filterOut);
    }
  }

  static final class WaitStatsComparator implements Comparator<WaitStat>
  {
    @Override
    public int compare(WaitStat o1, WaitStat o2)
    {
      // The arguments are swapped so that larger wait times sort first.
      return Long.compare(o2.getWaitTime(), o1.getWaitTime());
    }
  }
}
