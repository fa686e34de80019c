/*
 * Holds one query's resource counters and turns them into derived figures. Time getters convert
 * milliseconds to seconds, and per-execution getters divide by the execution count; both round to
 * three decimals, half-even. There are two ways to get an instance. The public constructor fills
 * every counter from one snapshot. getNewInstanceForAggregation starts from zeros, and
 * aggregateWith then adds other instances into it, tracking the smallest and largest per-execution
 * row counts seen and summing a DB time passed in separately.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import java.math.BigDecimal;

public class AWRQueryResourceUsage {

  private OracleQuery _oracleQuery;
  private String _profile;
  private AWROutline _outline;
  private BigDecimal _numExecutions = BigDecimal.ZERO;
  private BigDecimal _numLoadsDelta  = BigDecimal.ZERO;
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
   * Null only in an aggregation instance that has not aggregated anything yet. The getters report
   * that state as zero, and aggregateWith treats it as "take the incoming value".
   */
  private BigDecimal _minRowsProcessedPerExecution = null;
  private BigDecimal _maxRowsProcessedPerExecution = null;
  private BigDecimal _dbTime = BigDecimal.ZERO;


  /**
   * Each argument replaces its ZERO default directly, so a null argument leaves a null counter.
   * numExecutions must not be null, because the min/max lines below call signum on it. DB time is
   * not an argument here and stays zero.
   */
  public AWRQueryResourceUsage(OracleQuery oracleQuery, String profile, AWROutline outline, BigDecimal numExecutions, BigDecimal numLoadsDelta, BigDecimal numLoadsTotal,
      BigDecimal numDiskReads, BigDecimal numBufferGets, BigDecimal numDirectWrites, BigDecimal cpuTimeInMilliSeconds, BigDecimal elapsedTimeInMilliseconds,
      BigDecimal userIOTimeInMilliseconds, BigDecimal concurrencyTimeInMilliseconds, BigDecimal applicationTimeInMilliseconds, BigDecimal clusterTimeInMilliseconds,
      BigDecimal javaTimeInMilliseconds, BigDecimal plsqlTimeInMilliseconds, BigDecimal numRowsProcessed) {
    _oracleQuery = oracleQuery;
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
    // A single snapshot has one per-execution row count, so min and max both start as that value.
    // For example, 10 rows over 4 executions gives 2.500 for both, and 10 rows over 0 executions
    // gives 0.
    _minRowsProcessedPerExecution = getNumRowsProcessedPerExecution();
    _maxRowsProcessedPerExecution = getNumRowsProcessedPerExecution();
  }

  /**
   * Reached only through getNewInstanceForAggregation. Every counter keeps its ZERO initialiser,
   * min and max stay null, and query, profile and outline stay null.
   */
  private AWRQueryResourceUsage() {
  }

  public OracleQuery getOracleQuery() {
    return _oracleQuery;
  }

  public String getProfile() {
    return _profile;
  }

  public AWROutline getOutline() {
    return _outline;
  }

  public BigDecimal getNumExecutions() {
    return _numExecutions;
  }

  public BigDecimal getNumLoadsDelta() {
    return _numLoadsDelta;
  }

  public BigDecimal getNumLoadsTotal() {
    return _numLoadsTotal;
  }

  public BigDecimal getNumDiskReads() {
    return _numDiskReads;
  }

  public BigDecimal getNumDiskReadsPerExecution() {
    return getPerExecutionStatistic(_numDiskReads);
  }

  public BigDecimal getNumBufferGets() {
    return _numBufferGets;
  }

  public BigDecimal getNumBufferGetsPerExecution() {
    return getPerExecutionStatistic(_numBufferGets);
  }

  public BigDecimal getNumDirectWrites() {
    return _numDirectWrites;
  }

  public BigDecimal getNumDirectWritesPerExecution() {
    return getPerExecutionStatistic(_numDirectWrites);
  }

  public BigDecimal getCpuTimeInSeconds() {
    return getTimeInSeconds(_cpuTimeInMilliseconds);
  }

  public BigDecimal getCPUTimePerExecutionInMilliseconds() {
    return getPerExecutionStatistic(_cpuTimeInMilliseconds);
  }

  public BigDecimal getElapsedTimeInSeconds() {
    return getTimeInSeconds(_elapsedTimeInMilliseconds);
  }

  public BigDecimal getElapsedTimePerExecutionInMilliseconds() {
    return getPerExecutionStatistic(_elapsedTimeInMilliseconds);
  }

  public BigDecimal getUserIOTimeInSeconds() {
    return getTimeInSeconds(_userIOTimeInMilliseconds);
  }

  public BigDecimal getUserIOTimePerExecutionInMilliseconds() {
    return getPerExecutionStatistic(_userIOTimeInMilliseconds);
  }

  public BigDecimal getConcurrencyTimeInSeconds() {
    return getTimeInSeconds(_concurrencyTimeInMilliseconds);
  }

  public BigDecimal getConcurrencyTimePerExecutionInMilliseconds() {
    return getPerExecutionStatistic(_concurrencyTimeInMilliseconds);
  }

  public BigDecimal getApplicationTimeInSeconds() {
    return getTimeInSeconds(_applicationTimeInMilliseconds);
  }

  public BigDecimal getApplicationTimePerExecutionInMilliseconds() {
    return getPerExecutionStatistic(_applicationTimeInMilliseconds);
  }

  public BigDecimal getClusterTimeInSeconds() {
    return getTimeInSeconds(_clusterTimeInMilliseconds);
  }

  public BigDecimal getClusterTimePerExecutionInMilliseconds() {
    return getPerExecutionStatistic(_clusterTimeInMilliseconds);
  }

  public BigDecimal getJavaTimeInSeconds() {
    return getTimeInSeconds(_javaTimeInMilliseconds);
  }

  public BigDecimal getJavaTimePerExecutionInMilliseconds() {
    return getPerExecutionStatistic(_javaTimeInMilliseconds);
  }

  public BigDecimal getPlsqlTimeInSeconds() {
    return getTimeInSeconds(_plsqlTimeInMilliseconds);
  }

  public BigDecimal getPlsqlTimePerExecutionInMilliseconds() {
    return getPerExecutionStatistic(_plsqlTimeInMilliseconds);
  }

  public BigDecimal getNumRowsProcessed() {
    return _numRowsProcessed;
  }

  /**
   * Returns zero rather than null so that callers, including aggregateWith on another instance,
   * can compare the value without a null check.
   */
  public BigDecimal getMinRowsProcessedPerExecution() {
    return _minRowsProcessedPerExecution != null ? _minRowsProcessedPerExecution : BigDecimal.ZERO;
  }

  public BigDecimal getMaxRowsProcessedPerExecution() {
    return _maxRowsProcessedPerExecution != null ? _maxRowsProcessedPerExecution: BigDecimal.ZERO;
  }

  public BigDecimal getNumRowsProcessedPerExecution() {
    return getPerExecutionStatistic(_numRowsProcessed);
  }

  /**
   * Divides to scale 3 with half-even rounding and returns zero when there were no executions, so
   * the division never sees a zero divisor. For example, 1000 disk reads over 3 executions gives
   * 333.333, and 2 over 3 gives 0.667.
   */
  private BigDecimal getPerExecutionStatistic(BigDecimal statistic) {
    return _numExecutions.signum() == 0 ? BigDecimal.ZERO : statistic.divide(_numExecutions, 3, BigDecimal.ROUND_HALF_EVEN);
  }

  /**
   * Divides by 1000 at scale 3, half-even. For example, 1500 ms gives 1.500, and 2.5 ms gives
   * 0.0025, a tie that rounds to the even 0.002.
   */
  private BigDecimal getTimeInSeconds(BigDecimal timeInMilliseconds) {
    return timeInMilliseconds.divide(new BigDecimal(1000), 3, BigDecimal.ROUND_HALF_EVEN);
  }

  /**
   * Callers aggregate into this instance; its query, profile and outline remain null.
   */
  public static AWRQueryResourceUsage getNewInstanceForAggregation() {
    AWRQueryResourceUsage retValue = new AWRQueryResourceUsage();
    return retValue;
  }

  /**
   * Adds every counter from ru into this instance. DB time is taken from the dbTime argument, not
   * from ru, because a snapshot instance always reports zero DB time. Row minimum and maximum are
   * kept as extremes rather than summed.
   */
  public void aggregateWith(AWRQueryResourceUsage ru, BigDecimal dbTime) {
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
    // On the first call the null minimum is replaced outright. After that the smaller value wins.
    // For example, a current 2.500 against an incoming 1.000 becomes 1.000.
    if (_minRowsProcessedPerExecution == null || _minRowsProcessedPerExecution.compareTo(ru.getMinRowsProcessedPerExecution()) > 0)
      _minRowsProcessedPerExecution = ru.getMinRowsProcessedPerExecution();
    // Mirrors the minimum logic. For example, a current 2.500 against an incoming 4.000 becomes
    // 4.000, and on the first call the incoming value is taken as is.
    if (_maxRowsProcessedPerExecution == null || _maxRowsProcessedPerExecution.compareTo(ru.getMaxRowsProcessedPerExecution()) < 0)
      _maxRowsProcessedPerExecution = ru.getMaxRowsProcessedPerExecution();
    _dbTime = _dbTime.add(dbTime);
  }

  public BigDecimal getDbTime() {
    return _dbTime;
  }

  //Non-public getters
  BigDecimal getClusterTimeInMilliseconds() {
    return _clusterTimeInMilliseconds;
  }

  BigDecimal getApplicationTimeInMilliseconds() {
    return _applicationTimeInMilliseconds;
  }

  BigDecimal getCpuTimeInMilliseconds() {
    return _cpuTimeInMilliseconds;
  }

  BigDecimal getElapsedTimeInMilliseconds() {
    return _elapsedTimeInMilliseconds;
  }

  BigDecimal getUserIOTimeInMilliseconds() {
    return _userIOTimeInMilliseconds;
  }

  BigDecimal getConcurrencyTimeInMilliseconds() {
    return _concurrencyTimeInMilliseconds;
  }

  BigDecimal getJavaTimeInMilliseconds() {
    return _javaTimeInMilliseconds;
  }

  public BigDecimal getPlsqlTimeInMilliseconds() {
    return _plsqlTimeInMilliseconds;
  }
}
