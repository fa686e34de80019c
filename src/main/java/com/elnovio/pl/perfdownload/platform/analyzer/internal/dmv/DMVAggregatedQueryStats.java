/*
 * Sums the statistics of a group of DMVQuery objects and derives report figures from the totals:
 * seconds, per-execution averages, and percentages of another aggregate or a raw number. Start
 * from getEmptyQueryStats and call aggregate once per query. The getters compute from the current
 * totals on every call, so reading between aggregate calls gives figures for only the queries
 * added so far. The constructor takes totals already summed elsewhere and stores them as given.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal.dmv;

import gw.pl.util.BigDecimalUtil;

import java.math.BigDecimal;

/**
 * Totals over many queries. The count is the number of queries added, while the execution count
 * sums their executions. Averages divide by executions, not queries.
 */
public class DMVAggregatedQueryStats {

  /**
   * Boxed, so the constructor accepts nulls, but aggregate unboxes each field with +=, so a null
   * total throws NullPointerException there; the zero-filled factory never passes nulls.
   */
  private Long _count;
  private Long _totalExecutionCount;
  private Long _totalElapsedTime;
  private Long _totalWorkerTime;
  private Long _totalWaitTime;
  private Long _totalPhysicalReads;
  private Long _totalLogicalReads;
  private Long _totalLogicalWrites;
  private Long _totalRows;

  /**
   * Also returned as is, at scale 0, when a percentage has no usable divisor.
   */
  private static final BigDecimal DECIMAL_100 = new BigDecimal(100);
  /**
   * Divisor that turns time totals and averages into seconds.
   */
  private static final BigDecimal DECIMAL_1000000 = new BigDecimal(1000000);

  public DMVAggregatedQueryStats(Long count, Long totalExecutionCount, Long totalElapsedTime, Long totalWorkerTime, Long totalWaitTime, Long totalPhysicalReads, Long totalLogicalReads, Long totalLogicalWrites, Long totalRows) {
    _count = count;
    _totalExecutionCount = totalExecutionCount;
    _totalElapsedTime = totalElapsedTime;
    _totalWorkerTime = totalWorkerTime;
    _totalWaitTime = totalWaitTime;
    _totalPhysicalReads = totalPhysicalReads;
    _totalLogicalReads = totalLogicalReads;
    _totalLogicalWrites = totalLogicalWrites;
    _totalRows = totalRows;
  }

  /**
   * Zero-filled accumulator; every aggregate call adds one query.
   */
  public static DMVAggregatedQueryStats getEmptyQueryStats() {
    return new DMVAggregatedQueryStats(0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L);
  }

  public void aggregate(DMVQuery query) {
    // Counts queries, not executions.
    _count += 1;
    // The query's own execution count is added, so a query run 5 times adds 1 to _count and 5
    // here.
    _totalExecutionCount += query.getExecutionCount();
    _totalElapsedTime += query.getTotalElapsedTime();
    _totalWorkerTime += query.getTotalWorkerTime();
    // Wait time is taken as elapsed minus worker time for each query. For example, 900 elapsed and
    // 600 worker add 300.
    _totalWaitTime += (query.getTotalElapsedTime() - query.getTotalWorkerTime());
    _totalPhysicalReads += query.getTotalPhysicalReads();
    _totalLogicalReads += query.getTotalLogicalReads();
    _totalLogicalWrites += query.getTotalLogicalWrites();
    _totalRows += query.getTotalRows();
  }

  public Long getCount() {
    return _count;
  }

  /**
   * One overload divides by another aggregate's query count, the other by a plain number; for
   * example, 3 queries against 12 give 0.2500 × 100 = 25.0000.
   */
  public BigDecimal getCountPercentage(DMVAggregatedQueryStats divisor) {
    return getPercentage(_count, divisor.getCount());
  }

  public BigDecimal getCountPercentage(Long divisor) {
    return getPercentage(_count, divisor);
  }

  public Long getTotalExecutionCount() {
    return _totalExecutionCount;
  }

  /**
   * Divides executions by executions, not by queries.
   */
  public BigDecimal getExecutionCountPercentage(DMVAggregatedQueryStats divisor) {
    return getPercentage(_totalExecutionCount, divisor.getTotalExecutionCount());
  }

  public Long getTotalElapsedTime() {
    return _totalElapsedTime;
  }

  public BigDecimal getTotalElapsedTimeInSeconds() {
    return getTimeInSeconds(_totalElapsedTime);
  }

  public BigDecimal getAverageElapsedTime() {
    return getAverage(_totalElapsedTime);
  }

  /**
   * Rounding happens twice, first to two places, then to three; for example, 2,000,000 over 3
   * executions gives 666666.67 and then 0.667 seconds.
   */
  public BigDecimal getAverageElapsedTimeInSeconds() {
    return getTimeInSeconds(getAverageElapsedTime());
  }

  public BigDecimal getTotalElapsedTimePercentage(DMVAggregatedQueryStats divisor) {
    return getPercentage(_totalElapsedTime, divisor.getTotalElapsedTime());
  }

  public Long getTotalWorkerTime() {
    return _totalWorkerTime;
  }

  public BigDecimal getTotalWorkerTimeInSeconds() {
    return getTimeInSeconds(_totalWorkerTime);
  }

  public BigDecimal getAverageWorkerTime() {
    return getAverage(_totalWorkerTime);
  }

  public BigDecimal getAverageWorkerTimeInSeconds() {
    return getTimeInSeconds(getAverageWorkerTime());
  }

  public BigDecimal getTotalWorkerTimePercentage(DMVAggregatedQueryStats divisor) {
    return getPercentage(_totalWorkerTime, divisor.getTotalWorkerTime());
  }

  public Long getTotalWaitTime() {
    return _totalWaitTime;
  }

  /**
   * Derived in aggregate rather than collected, so a query whose worker time exceeds its elapsed
   * time lowers this total.
   */
  public BigDecimal getTotalWaitTimeInSeconds() {
    return getTimeInSeconds(_totalWaitTime);
  }

  public BigDecimal getAverageWaitTime() {
    return getAverage(_totalWaitTime);
  }

  public BigDecimal getAverageWaitTimeInSeconds() {
    return getTimeInSeconds(getAverageWaitTime());
  }

  public BigDecimal getTotalWaitTimePercentage(DMVAggregatedQueryStats divisor) {
    return getPercentage(_totalWaitTime, divisor.getTotalWaitTime());
  }

  public Long getTotalPhysicalReads() {
    return _totalPhysicalReads;
  }

  public BigDecimal getAveragePhysicalReads() {
    return getAverage(_totalPhysicalReads);
  }

  public BigDecimal getTotalPhysicalReadsPercentage(DMVAggregatedQueryStats divisor) {
    return getPercentage(_totalPhysicalReads, divisor.getTotalPhysicalReads());
  }

  public Long getTotalLogicalReads() {
    return _totalLogicalReads;
  }

  public BigDecimal getAverageLogicalReads() {
    return getAverage(_totalLogicalReads);
  }

  public BigDecimal getTotalLogicalReadsPercentage(DMVAggregatedQueryStats divisor) {
    return getPercentage(_totalLogicalReads, divisor.getTotalLogicalReads());
  }

  public Long getTotalLogicalWrites() {
    return _totalLogicalWrites;
  }

  public BigDecimal getAverageLogicalWrites() {
    return getAverage(_totalLogicalWrites);
  }

  public BigDecimal getTotalLogicalWritesPercentage(DMVAggregatedQueryStats divisor) {
    return getPercentage(_totalLogicalWrites, divisor.getTotalLogicalWrites());
  }

  public Long getTotalRows() {
    return _totalRows;
  }

  public BigDecimal getAverageRows() {
    return getAverage(_totalRows);
  }

  public BigDecimal getTotalRowsPercentage(DMVAggregatedQueryStats divisor) {
    return getPercentage(_totalRows, divisor.getTotalRows());
  }

  /**
   * Times are divided by 1,000,000 to give seconds at three places: 2,500,000 gives 2.500. A null
   * or zero value gives BigDecimal.ZERO.
   */
  private BigDecimal getTimeInSeconds(Long ours) {
    // The zero case returns BigDecimal.ZERO at scale 0, not 0.000, so it prints differently from
    // nonzero results.
    if (ours == null || ours == 0) {
      return BigDecimal.ZERO;
    } else {
      return new BigDecimal(ours).divide(DECIMAL_1000000, 3, BigDecimal.ROUND_HALF_UP);
    }
  }

  /**
   * Same conversion for averages, which carry two decimals: 1,234,567.89 gives 1.235.
   */
  private BigDecimal getTimeInSeconds(BigDecimal ours) {
    if (ours == null || BigDecimalUtil.isZero(ours)) {
      return BigDecimal.ZERO;
    } else {
      return ours.divide(DECIMAL_1000000, 3, BigDecimal.ROUND_HALF_UP);
    }
  }

  /**
   * The ratio is rounded to four places before scaling, so 1 of 3 gives 0.3333 × 100 = 33.3300. A
   * null or zero divisor yields 100. A null numerator throws NullPointerException.
   */
  private BigDecimal getPercentage(Long ours, Long divisor) {
    // The 100 holds even when ours is also zero, so an empty group compared with an empty total
    // shows 100.
    if (divisor == null || divisor == 0) {
      return DECIMAL_100;
    } else {
      return new BigDecimal(ours).divide(new BigDecimal(divisor), 4, BigDecimal.ROUND_HALF_UP).multiply(DECIMAL_100);
    }
  }

  /**
   * Per-execution average at two places: 1000 over 3 executions gives 333.33.
   */
  private BigDecimal getAverage(Long ours) {
    // The check uses this instance's own execution total, not a parameter, so an aggregate whose
    // queries never ran gives 0 for every average; a null numerator with a nonzero total throws
    // NullPointerException.
    if (_totalExecutionCount == null || _totalExecutionCount == 0) {
      return BigDecimal.ZERO;
    } else {
      // Scale 2 with HALF_UP, e.g. 5 over 2 executions gives 2.50.
      return new BigDecimal(ours).divide(new BigDecimal(_totalExecutionCount), 2, BigDecimal.ROUND_HALF_UP);
    }
  }
}
