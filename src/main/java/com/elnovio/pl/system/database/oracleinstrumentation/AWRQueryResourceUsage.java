/*
 * Holds the cumulative counters and timings for one SQL statement as BigDecimal values. Its
 * getters derive per-execution averages and second-based times from the stored totals, rounding to
 * three decimal places. An instance is either built whole by the public constructor, which also
 * seeds the minimum and maximum rows per execution, or created empty by
 * getNewInstanceForAggregation and then filled through repeated aggregateWith calls. Aggregation
 * changes the receiver in place. It sums most counters, keeps the smallest and largest rows per
 * execution and the largest version count, and adds up a dbTime value the caller supplies.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import gw.pl.util.BigDecimalUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Represents resource usage statistics for a SQL statement.
 */
public class AWRQueryResourceUsage
{
  /**
   * Only getNewInstanceForAggregation calls this, and the field initialisers supply the zero
   * counters and null bounds the empty aggregate relies on.
   */
  private AWRQueryResourceUsage () {}

  /**
   * Stores each value as given. dbTime is not a parameter, so it stays ZERO for instances built
   * here.
   */
  public AWRQueryResourceUsage (
    String profile, AWROutline outline,
    BigDecimal numExecutions, BigDecimal numLoadsDelta, BigDecimal numLoadsTotal, BigDecimal numDiskReads,
    BigDecimal numBufferGets, BigDecimal numDirectWrites,
    BigDecimal cpuTimeInMilliSeconds, BigDecimal elapsedTimeInMilliseconds, BigDecimal userIOTimeInMilliseconds,
    BigDecimal concurrencyTimeInMilliseconds, BigDecimal applicationTimeInMilliseconds, BigDecimal clusterTimeInMilliseconds,
    BigDecimal javaTimeInMilliseconds, BigDecimal plsqlTimeInMilliseconds,
    BigDecimal numRowsProcessed, BigDecimal numInvalidations, BigDecimal versionCount,
    BigDecimal numOptimizedPhysicalReads, BigDecimal numCellUncompressedBytes,
    BigDecimal numIOOffloadReturnBytes, BigDecimal numIOInterconnectBytes
  )
  {
    _profile = profile;
    _outline = outline;
    _numExecutions = numExecutions;
    _numLoadsDelta = numLoadsDelta;
    _numLoadsTotal = numLoadsTotal;
    _numDiskReads = numDiskReads;
    _numBufferGets = numBufferGets;
    _numDirectWrites = numDirectWrites;
    _cpuTimeInMilliseconds = cpuTimeInMilliSeconds;
    _elapsedTimeInMilliseconds = elapsedTimeInMilliseconds;
    _userIOTimeInMilliseconds = userIOTimeInMilliseconds;
    _concurrencyTimeInMilliseconds = concurrencyTimeInMilliseconds;
    _applicationTimeInMilliseconds = applicationTimeInMilliseconds;
    _clusterTimeInMilliseconds = clusterTimeInMilliseconds;
    _javaTimeInMilliseconds = javaTimeInMilliseconds;
    _plsqlTimeInMilliseconds = plsqlTimeInMilliseconds;
    _numRowsProcessed = numRowsProcessed;
    _numInvalidations = numInvalidations;
    _versionCount = versionCount;
    _numOptimizedPhysicalReads = numOptimizedPhysicalReads;
    _numCellUncompressedBytes = numCellUncompressedBytes;
    _numIOOffloadReturnBytes = numIOOffloadReturnBytes;
    _numIOInterconnectBytes = numIOInterconnectBytes;

    // Min and max both start at this statement's rows-per-execution ratio, so aggregation can
    // later widen them. This must come after _numExecutions and _numRowsProcessed are assigned,
    // because the call reads both. For example, 1000 rows over 3 executions gives 333.333 for
    // both.
    _minRowsProcessedPerExecution = getNumRowsProcessedPerExecution();
    _maxRowsProcessedPerExecution = getNumRowsProcessedPerExecution();
  }


  /* BEGIN ACCESSOR METHODS */

  public String getProfile ()
  {
    return _profile;
  }

  public AWROutline getOutline ()
  {
    return _outline;
  }

  public BigDecimal getNumExecutions ()
  {
    return _numExecutions;
  }

  public BigDecimal getNumLoadsDelta ()
  {
    return _numLoadsDelta;
  }

  public BigDecimal getNumLoadsTotal ()
  {
    return _numLoadsTotal;
  }

  public BigDecimal getNumDiskReads ()
  {
    return _numDiskReads;
  }

  /**
   * Every per-execution getter goes through getPerExecutionStatistic, so each reports ZERO when
   * the execution count is zero.
   */
  public BigDecimal getNumDiskReadsPerExecution ()
  {
    return getPerExecutionStatistic(_numDiskReads);
  }

  public BigDecimal getNumBufferGets ()
  {
    return _numBufferGets;
  }

  public BigDecimal getNumBufferGetsPerExecution ()
  {
    return getPerExecutionStatistic(_numBufferGets);
  }

  public BigDecimal getNumDirectWrites ()
  {
    return _numDirectWrites;
  }

  public BigDecimal getNumDirectWritesPerExecution ()
  {
    return getPerExecutionStatistic(_numDirectWrites);
  }

  public BigDecimal getCpuTimeInSeconds ()
  {
    return getTimeInSeconds(_cpuTimeInMilliseconds);
  }

  /**
   * Per-execution times stay in milliseconds, while the total-time getters return seconds, so
   * callers must not compare the two directly.
   */
  public BigDecimal getCPUTimePerExecutionInMilliseconds ()
  {
    return getPerExecutionStatistic(_cpuTimeInMilliseconds);
  }

  public BigDecimal getElapsedTimeInSeconds ()
  {
    return getTimeInSeconds(_elapsedTimeInMilliseconds);
  }

  public BigDecimal getElapsedTimePerExecutionInMilliseconds ()
  {
    return getPerExecutionStatistic(_elapsedTimeInMilliseconds);
  }

  public BigDecimal getUserIOTimeInSeconds ()
  {
    return getTimeInSeconds(_userIOTimeInMilliseconds);
  }

  public BigDecimal getUserIOTimePerExecutionInMilliseconds ()
  {
    return getPerExecutionStatistic(_userIOTimeInMilliseconds);
  }

  public BigDecimal getConcurrencyTimeInSeconds ()
  {
    return getTimeInSeconds(_concurrencyTimeInMilliseconds);
  }

  public BigDecimal getConcurrencyTimePerExecutionInMilliseconds ()
  {
    return getPerExecutionStatistic(_concurrencyTimeInMilliseconds);
  }

  public BigDecimal getApplicationTimeInSeconds ()
  {
    return getTimeInSeconds(_applicationTimeInMilliseconds);
  }

  public BigDecimal getApplicationTimePerExecutionInMilliseconds ()
  {
    return getPerExecutionStatistic(_applicationTimeInMilliseconds);
  }

  public BigDecimal getClusterTimeInSeconds ()
  {
    return getTimeInSeconds(_clusterTimeInMilliseconds);
  }

  public BigDecimal getClusterTimePerExecutionInMilliseconds ()
  {
    return getPerExecutionStatistic(_clusterTimeInMilliseconds);
  }

  public BigDecimal getJavaTimeInSeconds ()
  {
    return getTimeInSeconds(_javaTimeInMilliseconds);
  }

  public BigDecimal getJavaTimePerExecutionInMilliseconds ()
  {
    return getPerExecutionStatistic(_javaTimeInMilliseconds);
  }

  public BigDecimal getPlsqlTimeInSeconds ()
  {
    return getTimeInSeconds(_plsqlTimeInMilliseconds);
  }

  public BigDecimal getPlsqlTimePerExecutionInMilliseconds ()
  {
    return getPerExecutionStatistic(_plsqlTimeInMilliseconds);
  }

  public BigDecimal getNumRowsProcessed ()
  {
    return _numRowsProcessed;
  }

  /**
   * Reports ZERO while no minimum is recorded. That only happens on an aggregation instance before
   * its first aggregateWith, since the constructor always sets a non-null ratio.
   */
  public BigDecimal getMinRowsProcessedPerExecution ()
  {
    return _minRowsProcessedPerExecution != null ? _minRowsProcessedPerExecution : BigDecimal.ZERO;
  }

  public BigDecimal getMaxRowsProcessedPerExecution ()
  {
    return _maxRowsProcessedPerExecution != null ? _maxRowsProcessedPerExecution : BigDecimal.ZERO;
  }

  public BigDecimal getNumRowsProcessedPerExecution ()
  {
    return getPerExecutionStatistic(_numRowsProcessed);
  }

  private BigDecimal getPerExecutionStatistic (BigDecimal statistic)
  {
    // Divides the total by _numExecutions to scale 3 with HALF_EVEN rounding, and returns ZERO
    // instead of dividing when BigDecimalUtil reports no executions. For example, 10 buffer gets
    // over 4 executions gives 2.500. On an aggregate, both the total and the count are sums, so
    // the result is an overall average rather than an average of averages.
    return !BigDecimalUtil.isZero(_numExecutions) ? statistic.divide(_numExecutions, 3, RoundingMode.HALF_EVEN) : BigDecimal.ZERO;
  }

  private BigDecimal getTimeInSeconds (BigDecimal timeInMilliseconds)
  {
    // Converts milliseconds to seconds at scale 3 with HALF_EVEN rounding, so 1234.5678 ms becomes
    // 1.235. No zero guard is needed because the divisor is the constant 1000.
    return timeInMilliseconds.divide(new BigDecimal(1000), 3, RoundingMode.HALF_EVEN);
  }

  public BigDecimal getNumInvalidations ()
  {
    return _numInvalidations;
  }

  public BigDecimal getVersionCount ()
  {
    return _versionCount;
  }

  public BigDecimal getNumOptimizedPhysicalReads ()
  {
    return _numOptimizedPhysicalReads;
  }

  public BigDecimal getNumOptimizedPhysicalReadsPerExecution ()
  {
    return getPerExecutionStatistic(_numOptimizedPhysicalReads);
  }

  public BigDecimal getNumCellUncompressedBytes ()
  {
    return _numCellUncompressedBytes;
  }

  public BigDecimal getNumCellUncompressedBytesPerExecution ()
  {
    return getPerExecutionStatistic(_numCellUncompressedBytes);
  }

  public BigDecimal getNumIOOffloadReturnBytes ()
  {
    return _numIOOffloadReturnBytes;
  }

  public BigDecimal getNumIOOffloadReturnBytesPerExecution ()
  {
    return getPerExecutionStatistic(_numIOOffloadReturnBytes);
  }

  public BigDecimal getNumIOInterconnectBytes ()
  {
    return _numIOInterconnectBytes;
  }

  public BigDecimal getNumIOInterconnectBytesPerExecution ()
  {
    return getPerExecutionStatistic(_numIOInterconnectBytes);
  }

  /* BEGIN QUERY AGGREGATION METHODS */

  /*
   * Returns an empty object to aggregate other resource usage statistics into.
   */
  public static AWRQueryResourceUsage getNewInstanceForAggregation ()
  {
    // The result has a null profile and outline, every counter at ZERO and null min/max rows per
    // execution. This makes it a neutral starting point for aggregateWith.
    return new AWRQueryResourceUsage();
  }

  /*
   * Aggregates another provided object into this object.
   *
   * @param ru The resource usage statistic to aggregate into this one
   * @param dbTime The AWR database time value
   */
  public void aggregateWith (AWRQueryResourceUsage ru, BigDecimal dbTime)
  {
    // Each counter is summed into the receiver, and ru is only read. Profile and outline are never
    // merged, so the empty aggregate keeps them null.
    _numExecutions = _numExecutions.add(ru.getNumExecutions());
    _numLoadsDelta = _numLoadsDelta.add(ru.getNumLoadsDelta());
    _numLoadsTotal = _numLoadsTotal.add(ru.getNumLoadsTotal());
    _numDiskReads = _numDiskReads.add(ru.getNumDiskReads());
    _numBufferGets = _numBufferGets.add(ru.getNumBufferGets());
    _numDirectWrites = _numDirectWrites.add(ru.getNumDirectWrites());
    _cpuTimeInMilliseconds = _cpuTimeInMilliseconds.add(ru.getCpuTimeInMilliseconds());
    _elapsedTimeInMilliseconds = _elapsedTimeInMilliseconds.add(ru.getElapsedTimeInMilliseconds());
    _userIOTimeInMilliseconds = _userIOTimeInMilliseconds.add(ru.getUserIOTimeInMilliseconds());
    _concurrencyTimeInMilliseconds = _concurrencyTimeInMilliseconds.add(ru.getConcurrencyTimeInMilliseconds());
    _applicationTimeInMilliseconds = _applicationTimeInMilliseconds.add(ru.getApplicationTimeInMilliseconds());
    _clusterTimeInMilliseconds = _clusterTimeInMilliseconds.add(ru.getClusterTimeInMilliseconds());
    _javaTimeInMilliseconds = _javaTimeInMilliseconds.add(ru.getJavaTimeInMilliseconds());
    _plsqlTimeInMilliseconds = _plsqlTimeInMilliseconds.add(ru.getPlsqlTimeInMilliseconds());

    _numRowsProcessed = _numRowsProcessed.add(ru.getNumRowsProcessed());

    // A null minimum means nothing has been aggregated yet, so the first ru's value is taken.
    // After that, only a smaller value replaces it: minima of 5 then 2 leave 2. An ru whose own
    // minimum is null reports ZERO through its getter and so pulls the minimum down to 0.
    if (_minRowsProcessedPerExecution == null || _minRowsProcessedPerExecution.compareTo(ru.getMinRowsProcessedPerExecution()) > 0)
    {
      _minRowsProcessedPerExecution = ru.getMinRowsProcessedPerExecution();
    }
    // This mirrors the minimum logic. A null maximum takes ru's value, and after that only a
    // larger one replaces it, so maxima of 5 then 8 leave 8.
    if (_maxRowsProcessedPerExecution == null || _maxRowsProcessedPerExecution.compareTo(ru.getMaxRowsProcessedPerExecution()) < 0)
    {
      _maxRowsProcessedPerExecution = ru.getMaxRowsProcessedPerExecution();
    }

    // The dbTime added here is the argument, not ru's own _dbTime, which this method never reads.
    _dbTime = _dbTime.add(dbTime);
    _numInvalidations = _numInvalidations.add(ru.getNumInvalidations());
    _numOptimizedPhysicalReads = _numOptimizedPhysicalReads.add(ru.getNumOptimizedPhysicalReads());
    _numCellUncompressedBytes = _numCellUncompressedBytes.add(ru.getNumCellUncompressedBytes());
    _numIOOffloadReturnBytes = _numIOOffloadReturnBytes.add(ru.getNumIOOffloadReturnBytes());
    _numIOInterconnectBytes = _numIOInterconnectBytes.add(ru.getNumIOInterconnectBytes());

    // Version count keeps the largest value seen instead of a sum, so counts of 3 and 7 give 7.
    if (ru.getVersionCount().compareTo(_versionCount) > 0)
    {
      _versionCount = ru.getVersionCount();
    }
  }

  /* END QUERY AGGREGATION METHODS */

  /* END ACCESSOR METHODS */


  public BigDecimal getDbTime ()
  {
    // Stays ZERO on constructor-built instances. Only aggregateWith increases it.
    return _dbTime;
  }

  /**
   * These private millisecond getters let aggregateWith read another instance's raw time totals,
   * because the public time getters return seconds or per-execution values instead.
   */
  private BigDecimal getClusterTimeInMilliseconds ()
  {
    return _clusterTimeInMilliseconds;
  }

  private BigDecimal getApplicationTimeInMilliseconds ()
  {
    return _applicationTimeInMilliseconds;
  }

  private BigDecimal getCpuTimeInMilliseconds ()
  {
    return _cpuTimeInMilliseconds;
  }

  private BigDecimal getElapsedTimeInMilliseconds ()
  {
    return _elapsedTimeInMilliseconds;
  }

  private BigDecimal getUserIOTimeInMilliseconds ()
  {
    return _userIOTimeInMilliseconds;
  }

  private BigDecimal getConcurrencyTimeInMilliseconds ()
  {
    return _concurrencyTimeInMilliseconds;
  }

  private BigDecimal getJavaTimeInMilliseconds ()
  {
    return _javaTimeInMilliseconds;
  }

  private BigDecimal getPlsqlTimeInMilliseconds ()
  {
    return _plsqlTimeInMilliseconds;
  }

  /* INSTANCE MEMBERS */

  private String _profile;
  private AWROutline _outline;
  /**
   * Counters start at ZERO rather than null so aggregateWith can call add on them in the empty
   * aggregation instance.
   */
  private BigDecimal _numExecutions = BigDecimal.ZERO;
  private BigDecimal _numLoadsDelta = BigDecimal.ZERO;
  private BigDecimal _numLoadsTotal = BigDecimal.ZERO;
  private BigDecimal _numDiskReads = BigDecimal.ZERO;
  private BigDecimal _numBufferGets = BigDecimal.ZERO;
  private BigDecimal _numDirectWrites = BigDecimal.ZERO;
  private BigDecimal _cpuTimeInMilliseconds = BigDecimal.ZERO;
  private BigDecimal _elapsedTimeInMilliseconds = BigDecimal.ZERO;
  private BigDecimal _userIOTimeInMilliseconds = BigDecimal.ZERO;
  private BigDecimal _concurrencyTimeInMilliseconds = BigDecimal.ZERO;
  private BigDecimal _applicationTimeInMilliseconds = BigDecimal.ZERO;
  private BigDecimal _clusterTimeInMilliseconds = BigDecimal.ZERO;
  private BigDecimal _javaTimeInMilliseconds = BigDecimal.ZERO;
  private BigDecimal _plsqlTimeInMilliseconds = BigDecimal.ZERO;
  private BigDecimal _numRowsProcessed = BigDecimal.ZERO;
  /**
   * Null marks that no rows-per-execution bound exists yet. The getters report it as ZERO, and
   * aggregateWith replaces it outright on the first merge.
   */
  private BigDecimal _minRowsProcessedPerExecution = null;
  private BigDecimal _maxRowsProcessedPerExecution = null;
  private BigDecimal _numInvalidations = BigDecimal.ZERO;
  /**
   * Unlike the other counters, this one holds a running maximum across aggregation, not a total.
   */
  private BigDecimal _versionCount = BigDecimal.ZERO;
  private BigDecimal _numOptimizedPhysicalReads = BigDecimal.ZERO;
  private BigDecimal _numCellUncompressedBytes = BigDecimal.ZERO;
  private BigDecimal _numIOOffloadReturnBytes = BigDecimal.ZERO;
  private BigDecimal _numIOInterconnectBytes = BigDecimal.ZERO;

  // not set by the constructor; accumulated during aggregation
  private BigDecimal _dbTime = BigDecimal.ZERO;
}
