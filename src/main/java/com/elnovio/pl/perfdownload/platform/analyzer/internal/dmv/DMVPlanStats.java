/*
 * Holds execution counters for one plan across six metrics (worker time, elapsed time, physical
 * reads, logical reads, logical writes and rows), plus a creation date and a last-execution date.
 * All values come in through the 27-argument constructor or the setters. Every average, trimmed
 * mean and millisecond value is recomputed on each call from the current fields, so a setter or
 * addStats call changes them at once. addStats changes this object in place, merging a second
 * instance into it. Time fields also pass through the shared private getTimeInMilliseconds helper,
 * which divides by 1000.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal.dmv;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

/**
 * Per-plan execution counters, each metric kept as total, last, min and max. Averages, trimmed
 * means and millisecond views are all derived from these fields, and the class never validates
 * them.
 */
public class DMVPlanStats
{

  /**
   * Every average and trimmed mean divides by this count. Zero selects the fallback branches that
   * return 0. A count of 1 or 2 makes each trimmed mean fall back to the plain average.
   */
  private long _executionCount;

  /**
   * Worker-time values are kept in raw units. Only the InMilliseconds methods divide them by 1000.
   * addStats sums the total fields, takes Math.min and Math.max of the min and max fields, and
   * replaces the last fields; the other five metric groups work the same way.
   */
  private long _totalWorkerTime;
  private long _lastWorkerTime;
  private long _minWorkerTime;
  private long _maxWorkerTime;

  private long _totalElapsedTime;
  private long _lastElapsedTime;
  private long _minElapsedTime;
  private long _maxElapsedTime;

  private long _totalPhysicalReads;
  private long _lastPhysicalReads;
  private long _minPhysicalReads;
  private long _maxPhysicalReads;

  private long _totalLogicalReads;
  private long _lastLogicalReads;
  private long _minLogicalReads;
  private long _maxLogicalReads;

  private long _totalLogicalWrites;
  private long _lastLogicalWrites;
  private long _minLogicalWrites;
  private long _maxLogicalWrites;

  private long _totalRows;
  private long _lastRows;
  private long _minRows;
  private long _maxRows;

  /**
   * In addStats the earliest creation time wins. The later last-execution time decides whether the
   * last values are replaced.
   */
  private Date _creationTime;
  private Date _lastExecutionTime;

  public DMVPlanStats( long executionCount,
                       long totalWorkerTime, long lastWorkerTime, long minWorkerTime, long maxWorkerTime,
                       long totalElapsedTime, long lastElapsedTime, long minElapsedTime, long maxElapsedTime,
                       long totalPhysicalReads, long lastPhysicalReads, long minPhysicalReads, long maxPhysicalReads,
                       long totalLogicalReads, long lastLogicalReads, long minLogicalReads, long maxLogicalReads,
                       long totalLogicalWrites, long lastLogicalWrites, long minLogicalWrites, long maxLogicalWrites,
                       long totalRows, long lastRows, long minRows, long maxRows,
                       Date creationTime, Date lastExecutionTime )
  {
    // Fields are assigned through the public setters, so an override of any setter in a subclass
    // already runs during construction.
    setExecutionCount( executionCount );
    setTotalWorkerTime( totalWorkerTime );
    setLastWorkerTime( lastWorkerTime );
    setMinWorkerTime( minWorkerTime );
    setMaxWorkerTime( maxWorkerTime );
    setTotalElapsedTime( totalElapsedTime );
    setLastElapsedTime( lastElapsedTime );
    setMinElapsedTime( minElapsedTime );
    setMaxElapsedTime( maxElapsedTime );
    setTotalPhysicalReads( totalPhysicalReads );
    setLastPhysicalReads( lastPhysicalReads );
    setMinPhysicalReads( minPhysicalReads );
    setMaxPhysicalReads( maxPhysicalReads );
    setTotalLogicalReads( totalLogicalReads );
    setLastLogicalReads( lastLogicalReads );
    setMinLogicalReads( minLogicalReads );
    setMaxLogicalReads( maxLogicalReads );
    setTotalLogicalWrites( totalLogicalWrites );
    setLastLogicalWrites( lastLogicalWrites );
    setMinLogicalWrites( minLogicalWrites );
    setMaxLogicalWrites( maxLogicalWrites );
    setTotalRows( totalRows );
    setLastRows( lastRows );
    setMinRows( minRows );
    setMaxRows( maxRows );
    setCreationTime( creationTime );
    setLastExecutionTime( lastExecutionTime );
  }

  /**
   * Copy constructor. The two Date fields are passed by reference, so the copy shares the same
   * Date objects with the source.
   */
  public DMVPlanStats( DMVPlanStats planStats )
  {
    // The argument order must match the 27-parameter constructor exactly. All but the two dates
    // are long, so two swapped arguments would still compile and silently store values in the
    // wrong fields.
    this( planStats._executionCount,
          planStats._totalWorkerTime, planStats._lastWorkerTime, planStats._minWorkerTime, planStats._maxWorkerTime,
          planStats.getTotalElapsedTime(), planStats._lastElapsedTime, planStats._minElapsedTime, planStats._maxElapsedTime,
          planStats._totalPhysicalReads, planStats._lastPhysicalReads, planStats._minPhysicalReads, planStats._maxPhysicalReads,
          planStats._totalLogicalReads, planStats._lastLogicalReads, planStats._minLogicalReads, planStats._maxLogicalReads,
          planStats._totalLogicalWrites, planStats._lastLogicalWrites, planStats._minLogicalWrites, planStats._maxLogicalWrites,
          planStats._totalRows, planStats._lastRows, planStats._minRows, planStats._maxRows,
          planStats._creationTime, planStats._lastExecutionTime );
  }

  public Date getCreationTime()
  {
    return _creationTime;
  }

  public void setCreationTime( Date creationTime )
  {
    _creationTime = creationTime;
  }

  public Date getLastExecutionTime()
  {
    return _lastExecutionTime;
  }

  public void setLastExecutionTime( Date lastExecutionTime )
  {
    _lastExecutionTime = lastExecutionTime;
  }

  public long getExecutionCount()
  {
    return _executionCount;
  }

  public void setExecutionCount( long executionCount )
  {
    _executionCount = executionCount;
  }

  public long getTotalWorkerTime()
  {
    return _totalWorkerTime;
  }

  public BigDecimal getTotalWorkerTimeInMilliseconds()
  {
    return getTimeInMilliseconds( _totalWorkerTime );
  }

  public void setTotalWorkerTime( long totalWorkerTime )
  {
    _totalWorkerTime = totalWorkerTime;
  }

  public long getLastWorkerTime()
  {
    return _lastWorkerTime;
  }

  public void setLastWorkerTime( long lastWorkerTime )
  {
    _lastWorkerTime = lastWorkerTime;
  }

  public BigDecimal getLastWorkerTimeInMilliseconds()
  {
    return getTimeInMilliseconds( _lastWorkerTime );
  }

  public long getMinWorkerTime()
  {
    return _minWorkerTime;
  }

  public BigDecimal getMinWorkerTimeInMilliseconds()
  {
    return getTimeInMilliseconds( _minWorkerTime );
  }

  public void setMinWorkerTime( long minWorkerTime )
  {
    _minWorkerTime = minWorkerTime;
  }

  public long getMaxWorkerTime()
  {
    return _maxWorkerTime;
  }

  public BigDecimal getMaxWorkerTimeInMilliseconds()
  {
    return getTimeInMilliseconds( _maxWorkerTime );
  }

  public void setMaxWorkerTime( long maxWorkerTime )
  {
    _maxWorkerTime = maxWorkerTime;
  }

  /**
   * Integer division truncates, so a total of 10 over 3 executions gives 3. No executions gives 0
   * instead of an ArithmeticException.
   */
  public long getAvgWorkerTime()
  {
    if( _executionCount != 0 )
    {
      return _totalWorkerTime / _executionCount;
    }
    return 0;
  }

  /**
   * Drops one min and one max sample before averaging. For example, total 100, min 5, max 50 over
   * 4 executions gives (100 - 55) / 2 = 22. With two or fewer executions nothing would be left to
   * average, so it falls back to the plain mean.
   */
  public long getTrimmedMeanWorkerTime()
  {
    if( _executionCount > 2 )
    {
      // With exactly 3 executions the divisor is 1, so only the middle sample is left. For
      // example, total 30, min 5 and max 15 give 10.
      return ( _totalWorkerTime - _maxWorkerTime - _minWorkerTime ) / ( _executionCount - 2 );
    }
    return getAvgWorkerTime();
  }

  public BigDecimal getAvgWorkerTimeInMilliseconds()
  {
    // The average is truncated to a long before conversion. So total 10001 over 2 executions gives
    // 5000 and then 5.000, not the exact 5.0005.
    return getTimeInMilliseconds( getAvgWorkerTime() );
  }

  public BigDecimal getTrimmedMeanWorkerTimeInMilliseconds()
  {
    // Also converts an already truncated long, so any fraction of a raw unit is gone before the
    // division by 1000.
    return getTimeInMilliseconds( getTrimmedMeanWorkerTime() );
  }

  public BigDecimal getStatementSubTreeCost()
  {
    return null;
  }

  public BigDecimal getTotalEstimatedCPUCost()
  {
    return null;
  }

  public BigDecimal getTotalEstimatedIOCost()
  {
    return null;
  }

  public BigDecimal getEstimatedRowCount()
  {
    return null;
  }

  /**
   * Wait time is elapsed minus worker time. For example, elapsed 5000 and worker 3000 give 2.000.
   * Nothing stops the result from being negative if worker time exceeds elapsed time.
   */
  public BigDecimal getTotalWaitTimeInMilliseconds()
  {
    return getTimeInMilliseconds( _totalElapsedTime - _totalWorkerTime );
  }

  /**
   * Divides the already rounded millisecond total, using HALF_EVEN rather than the HALF_UP used
   * elsewhere. For example, 2.000 over 3 executions gives 0.667.
   */
  public BigDecimal getAverageWaitTimeInMilliseconds()
  {
    // This early return has scale 0, while the computed path always has scale 3.
    if( _executionCount == 0 )
    {
      return BigDecimal.ZERO;
    }
    // Scale 3 is needed here: without a scale, divide throws on non-terminating quotients such as
    // 2/3.
    return getTotalWaitTimeInMilliseconds().divide( new BigDecimal( _executionCount ), 3, RoundingMode.HALF_EVEN );
  }

  public long getTotalElapsedTime()
  {
    return _totalElapsedTime;
  }

  public void setTotalElapsedTime( long totalElapsedTime )
  {
    _totalElapsedTime = totalElapsedTime;
  }

  public BigDecimal getTotalElapsedTimeInMilliseconds()
  {
    return getTimeInMilliseconds( _totalElapsedTime );
  }

  public long getLastElapsedTime()
  {
    return _lastElapsedTime;
  }

  public void setLastElapsedTime( long lastElapsedTime )
  {
    _lastElapsedTime = lastElapsedTime;
  }

  public BigDecimal getLastElapsedTimeInMilliseconds()
  {
    return getTimeInMilliseconds( _lastElapsedTime );
  }

  public long getMinElapsedTime()
  {
    return _minElapsedTime;
  }

  public void setMinElapsedTime( long minElapsedTime )
  {
    _minElapsedTime = minElapsedTime;
  }

  public BigDecimal getMinElapsedTimeInMilliseconds()
  {
    return getTimeInMilliseconds( _minElapsedTime );
  }

  public long getMaxElapsedTime()
  {
    return _maxElapsedTime;
  }

  public void setMaxElapsedTime( long maxElapsedTime )
  {
    _maxElapsedTime = maxElapsedTime;
  }

  public BigDecimal getMaxElapsedTimeInMilliseconds()
  {
    return getTimeInMilliseconds( _maxElapsedTime );
  }

  public long getAvgElapsedTime()
  {
    // Same truncation and zero-count rule as getAvgWorkerTime. For example, total 7000 over 2
    // executions gives 3500.
    if( _executionCount != 0 )
    {
      return _totalElapsedTime / _executionCount;
    }
    return 0;
  }

  public long getTrimmedMeanElapsedTime()
  {
    if( _executionCount > 2 )
    {
      // After addStats, min and max are extremes over both merged sides while total and count are
      // summed. This still subtracts exactly one lowest and one highest sample. Example: total
      // 9000, min 1000, max 5000 over 4 executions gives 3000 / 2 = 1500.
      return ( _totalElapsedTime - _maxElapsedTime - _minElapsedTime ) / ( _executionCount - 2 );
    }
    return getAvgElapsedTime();
  }

  /**
   * Converts the truncated average. For example, 3500 gives 3.500.
   */
  public BigDecimal getAvgElapsedTimeInMilliseconds()
  {
    return getTimeInMilliseconds( getAvgElapsedTime() );
  }

  public BigDecimal getTrimmedMeanElapsedTimeInMilliseconds()
  {
    return getTimeInMilliseconds( getTrimmedMeanElapsedTime() );
  }

  public long getTotalPhysicalReads()
  {
    return _totalPhysicalReads;
  }

  public void setTotalPhysicalReads( long totalPhysicalReads )
  {
    _totalPhysicalReads = totalPhysicalReads;
  }

  public long getLastPhysicalReads()
  {
    return _lastPhysicalReads;
  }

  public void setLastPhysicalReads( long lastPhysicalReads )
  {
    _lastPhysicalReads = lastPhysicalReads;
  }

  public long getMinPhysicalReads()
  {
    return _minPhysicalReads;
  }

  public void setMinPhysicalReads( long minPhysicalReads )
  {
    _minPhysicalReads = minPhysicalReads;
  }

  public long getMaxPhysicalReads()
  {
    return _maxPhysicalReads;
  }

  public void setMaxPhysicalReads( long maxPhysicalReads )
  {
    _maxPhysicalReads = maxPhysicalReads;
  }

  public long getAvgPhysicalReads()
  {
    if( _executionCount != 0 )
    {
      // Truncating, so 7 reads over 2 executions gives 3.
      return _totalPhysicalReads / _executionCount;
    }
    return 0;
  }

  public long getTrimmedMeanPhysicalReads()
  {
    if( _executionCount > 2 )
    {
      // For example, total 20, min 0, max 10 over 3 executions leaves 10 / 1 = 10.
      return ( _totalPhysicalReads - _maxPhysicalReads - _minPhysicalReads ) / ( _executionCount - 2 );
    }
    return getAvgPhysicalReads();
  }

  public long getTotalLogicalReads()
  {
    return _totalLogicalReads;
  }

  public void setTotalLogicalReads( long totalLogicalReads )
  {
    _totalLogicalReads = totalLogicalReads;
  }

  public long getLastLogicalReads()
  {
    return _lastLogicalReads;
  }

  public void setLastLogicalReads( long lastLogicalReads )
  {
    _lastLogicalReads = lastLogicalReads;
  }

  public long getMinLogicalReads()
  {
    return _minLogicalReads;
  }

  public void setMinLogicalReads( long minLogicalReads )
  {
    _minLogicalReads = minLogicalReads;
  }

  public long getMaxLogicalReads()
  {
    return _maxLogicalReads;
  }

  public void setMaxLogicalReads( long maxLogicalReads )
  {
    _maxLogicalReads = maxLogicalReads;
  }

  public long getAvgLogicalReads()
  {
    if( _executionCount != 0 )
    {
      // Same zero-count fallback and truncation as the other long averages.
      return _totalLogicalReads / _executionCount;
    }
    return 0;
  }

  public long getTrimmedMeanLogicalReads()
  {
    if( _executionCount > 2 )
    {
      // The result stays a long, so total 11, min 1, max 4 over 4 executions gives 6 / 2 = 3, not
      // 3.
      return ( _totalLogicalReads - _maxLogicalReads - _minLogicalReads ) / ( _executionCount - 2 );
    }
    return getAvgLogicalReads();
  }

  public long getTotalLogicalWrites()
  {
    return _totalLogicalWrites;
  }

  public void setTotalLogicalWrites( long totalLogicalWrites )
  {
    _totalLogicalWrites = totalLogicalWrites;
  }

  public long getLastLogicalWrites()
  {
    return _lastLogicalWrites;
  }

  public void setLastLogicalWrites( long lastLogicalWrites )
  {
    _lastLogicalWrites = lastLogicalWrites;
  }

  public long getMinLogicalWrites()
  {
    return _minLogicalWrites;
  }

  public void setMinLogicalWrites( long minLogicalWrites )
  {
    _minLogicalWrites = minLogicalWrites;
  }

  public long getMaxLogicalWrites()
  {
    return _maxLogicalWrites;
  }

  public void setMaxLogicalWrites( long maxLogicalWrites )
  {
    _maxLogicalWrites = maxLogicalWrites;
  }

  public long getAvgLogicalWrites()
  {
    if( _executionCount != 0 )
    {
      // Truncating, so 5 writes over 3 executions gives 1.
      return _totalLogicalWrites / _executionCount;
    }
    return 0;
  }

  public long getTrimmedMeanLogicalWrites()
  {
    if( _executionCount > 2 )
    {
      // Falls back to getAvgLogicalWrites for 2 or fewer executions, where removing two samples
      // would leave nothing to divide.
      return ( _totalLogicalWrites - _maxLogicalWrites - _minLogicalWrites ) / ( _executionCount - 2 );
    }
    return getAvgLogicalWrites();
  }

  public long getTotalRows()
  {
    return _totalRows;
  }

  public void setTotalRows( long totalRows )
  {
    _totalRows = totalRows;
  }

  public long getLastRows()
  {
    return _lastRows;
  }

  public void setLastRows( long lastRows )
  {
    _lastRows = lastRows;
  }

  public long getMinRows()
  {
    return _minRows;
  }

  public void setMinRows( long minRows )
  {
    _minRows = minRows;
  }

  public long getMaxRows()
  {
    return _maxRows;
  }

  public void setMaxRows( long maxRows )
  {
    _maxRows = maxRows;
  }

  /**
   * Unlike the other averages, rows keep two decimals instead of truncating. For example, 10 rows
   * over 3 executions gives 3.33, not 3.
   */
  public BigDecimal getAvgRows()
  {
    if( _executionCount != 0 )
    {
      return new BigDecimal( _totalRows ).divide( new BigDecimal( _executionCount ), 2, RoundingMode.HALF_UP );
    }
    return BigDecimal.ZERO;
  }

  public BigDecimal getTrimmedMeanRows()
  {
    if( _executionCount > 2 )
    {
      // Keeps two decimals like getAvgRows. For example, total 10, min 1, max 4 over 5 executions
      // gives 5 / 3 = 1.67 with HALF_UP.
      return new BigDecimal( _totalRows - _maxRows - _minRows ).divide( new BigDecimal( _executionCount - 2 ), 2, RoundingMode.HALF_UP );
    }
    // The fallback returns either a scale-2 quotient or BigDecimal.ZERO with scale 0.
    return getAvgRows();
  }

  /**
   * Merges another plan's stats into this one. Totals and counts are summed; min and max take the
   * extreme of both sides. Both objects must have non-null creation and last-execution times, or
   * the Date comparisons throw NullPointerException.
   */
  public void addStats( DMVPlanStats dmvPlan )
  {
    // Each line reads this object's current value before setting it, so the order of the metric
    // groups does not matter. Passing this object to itself doubles every total and the count,
    // while min, max and the last values stay unchanged.
    setExecutionCount( getExecutionCount() + dmvPlan.getExecutionCount() );

    // Sums use plain long addition, so a total beyond Long.MAX_VALUE wraps to a negative number
    // without an exception.
    setTotalWorkerTime( getTotalWorkerTime() + dmvPlan.getTotalWorkerTime() );
    // A side whose min is 0, such as an instance built with zeros, pulls the merged min down to 0
    // whatever the other side holds.
    setMinWorkerTime( Math.min( getMinWorkerTime(), dmvPlan.getMinWorkerTime() ) );
    setMaxWorkerTime( Math.max( getMaxWorkerTime(), dmvPlan.getMaxWorkerTime() ) );

    setTotalElapsedTime( getTotalElapsedTime() + dmvPlan.getTotalElapsedTime() );
    setMinElapsedTime( Math.min( getMinElapsedTime(), dmvPlan.getMinElapsedTime() ) );
    setMaxElapsedTime( Math.max( getMaxElapsedTime(), dmvPlan.getMaxElapsedTime() ) );

    setTotalPhysicalReads( getTotalPhysicalReads() + dmvPlan.getTotalPhysicalReads() );
    setMinPhysicalReads( Math.min( getMinPhysicalReads(), dmvPlan.getMinPhysicalReads() ) );
    setMaxPhysicalReads( Math.max( getMaxPhysicalReads(), dmvPlan.getMaxPhysicalReads() ) );

    setTotalLogicalReads( getTotalLogicalReads() + dmvPlan.getTotalLogicalReads() );
    setMinLogicalReads( Math.min( getMinLogicalReads(), dmvPlan.getMinLogicalReads() ) );
    setMaxLogicalReads( Math.max( getMaxLogicalReads(), dmvPlan.getMaxLogicalReads() ) );

    setTotalLogicalWrites( getTotalLogicalWrites() + dmvPlan.getTotalLogicalWrites() );
    setMinLogicalWrites( Math.min( getMinLogicalWrites(), dmvPlan.getMinLogicalWrites() ) );
    setMaxLogicalWrites( Math.max( getMaxLogicalWrites(), dmvPlan.getMaxLogicalWrites() ) );

    setTotalRows( getTotalRows() + dmvPlan.getTotalRows() );
    setMinRows( Math.min( getMinRows(), dmvPlan.getMinRows() ) );
    setMaxRows( Math.max( getMaxRows(), dmvPlan.getMaxRows() ) );

    // Keeps the earliest creation time of the two.
    if( dmvPlan.getCreationTime().before( getCreationTime() ) )
    {
      // The Date object itself is stored, so this object and dmvPlan then share it, and a later
      // change to that Date shows in both.
      setCreationTime( dmvPlan.getCreationTime() );
    }
    // The last* values are replaced only together with the last execution time, so they keep
    // describing one execution. On equal times the strict after() keeps this object's values.
    if( dmvPlan.getLastExecutionTime().after( getLastExecutionTime() ) )
    {
      // As with the creation time, the Date reference from dmvPlan is stored directly rather than
      // copied.
      setLastExecutionTime( dmvPlan.getLastExecutionTime() );

      // This object's own last values are overwritten and cannot be recovered after the merge.
      setLastWorkerTime( dmvPlan.getLastWorkerTime() );
      setLastElapsedTime( dmvPlan.getLastElapsedTime() );
      setLastPhysicalReads( dmvPlan.getLastPhysicalReads() );
      setLastLogicalReads( dmvPlan.getLastLogicalReads() );
      setLastLogicalWrites( dmvPlan.getLastLogicalWrites() );
      setLastRows( dmvPlan.getLastRows() );
    }
  }

  /**
   * Divisor for the millisecond conversion.
   */
  public static final BigDecimal DECIMAL_1000 = new BigDecimal( 1000 );

  // Divides the raw value by 1000, rounded to three decimal places
  private BigDecimal getTimeInMilliseconds( Long time )
  {
    // Null or zero returns BigDecimal.ZERO with scale 0, not 0.000, so callers comparing with
    // equals() see a different scale. Long arguments are autoboxed on the way in. Examples: 1500
    // gives 1.500, and 1 gives 0.001.
    if( time == null || time == 0 )
    {
      return BigDecimal.ZERO;
    }
    // A long divided by 1000 never has more than three decimals, so the scale-3 result is always
    // exact and HALF_UP never has to round. For example, 1234567 gives 1234.567. Negative inputs
    // keep their sign, so -1500 gives -1.500.
    return new BigDecimal( time ).divide( DECIMAL_1000, 3, RoundingMode.HALF_UP );
  }
}
