/*
 * Rolls the statistics of many DMVQuery rows into one set of totals and derives averages, seconds
 * and percentages from them. Callers start from getEmptyQueryStats, call aggregate once per query,
 * then read the derived values. Averages divide by the summed execution count, not by the number
 * of queries. Time values are divided by one million for the InSeconds methods. Each percentage
 * method takes a second instance whose matching total is the divisor.
 */
package com.elnovio.pl.system.database.dmv;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class DMVAggregatedQueryStats {

  /**
   * _count is how many queries were aggregated, while _totalExecutionCount sums each query's own
   * execution count, so the two differ whenever a query ran more than once.
   */
  private Long _count;
  private Long _totalExecutionCount;
  private Long _totalElapsedTime;
  private Long _totalWorkerTime;
  private Long _totalWaitTime;
  private Long _totalPhysicalReads;
  private Long _totalLogicalReads;
  private Long _totalLogicalWrites;

  private static final BigDecimal DECIMAL_100 = new BigDecimal(100);
  /**
   * Divisor applied by both getTimeInSeconds overloads.
   */
  private static final BigDecimal DECIMAL_1000000 = new BigDecimal(1000000);

  public DMVAggregatedQueryStats(
      Long count,
      Long totalExecutionCount,
      Long totalElapsedTime,
      Long totalWorkerTime,
      Long totalWaitTime,
      Long totalPhysicalReads,
      Long totalLogicalReads,
      Long totalLogicalWrites) {
    _count = count;
    _totalExecutionCount = totalExecutionCount;
    _totalElapsedTime = totalElapsedTime;
    _totalWorkerTime = totalWorkerTime;
    _totalWaitTime = totalWaitTime;
    _totalPhysicalReads = totalPhysicalReads;
    _totalLogicalReads = totalLogicalReads;
    _totalLogicalWrites = totalLogicalWrites;
  }

  /**
   * Counters start at 0L rather than null so the first aggregate call can increment and add to
   * them.
   */
  public static DMVAggregatedQueryStats getEmptyQueryStats() {
    return new DMVAggregatedQueryStats(0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L);
  }

  /**
   * Wait time is not read from the query but derived as elapsed minus worker time. For example,
   * elapsed 500 and worker 320 add 180 to _totalWaitTime.
   */
  public void aggregate(DMVQuery query) {

    _count++;
    _totalExecutionCount += query.getExecutionCount();
    _totalElapsedTime += query.getTotalElapsedTime();
    _totalWorkerTime += query.getTotalWorkerTime();
    _totalWaitTime += query.getTotalElapsedTime() - query.getTotalWorkerTime();
    _totalPhysicalReads += query.getTotalPhysicalReads();
    _totalLogicalReads += query.getTotalLogicalReads();
    _totalLogicalWrites += query.getTotalLogicalWrites();
  }

  public Long getCount() {
    return _count;
  }

  /**
   * Share of the divisor's query count, computed by getPercentage, so an empty divisor yields 100.
   */
  public BigDecimal getCountPercentage(DMVAggregatedQueryStats divisor) {
    return getPercentage(_count, divisor.getCount());
  }

  public Long getTotalExecutionCount() {
    return _totalExecutionCount;
  }

  public BigDecimal getExecutionCountPercentage(DMVAggregatedQueryStats divisor) {
    return getPercentage(_totalExecutionCount, divisor.getTotalExecutionCount());
  }

  public Long getTotalElapsedTime() {
    return _totalElapsedTime;
  }

  public BigDecimal getTotalElapsedTimeInSeconds() {
    return getTimeInSeconds(_totalElapsedTime);
  }

  /**
   * Mean per execution rather than per query. For example, 1,000,000 total elapsed over 4
   * executions gives 250000.00.
   */
  public BigDecimal getAverageElapsedTime() {
    return getAverage(_totalElapsedTime);
  }

  /**
   * The two-decimal average is converted again at three decimals, so 250000.00 becomes 0.250.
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

  public BigDecimal getTotalWaitTimeInSeconds() {
    return getTimeInSeconds(_totalWaitTime);
  }

  /**
   * Like the other averages, this divides by the execution count, not by _count.
   */
  public BigDecimal getAverageWaitTime() {
    return getAverage((_totalWaitTime));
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

  // it's really important that we correctly manage rounding during division so that weird artifacts don't get introduced

  private BigDecimal getTimeInSeconds(Long ours) {
    // Null or zero returns BigDecimal.ZERO without dividing. Otherwise the value is divided by one
    // million and rounded half-up to three decimals; for example, 1,234,567 becomes 1.235.
    if ((ours == null) || (ours == 0L)) {
      return BigDecimal.ZERO;
    }
    else {
      return new BigDecimal(ours).divide(DECIMAL_1000000, 3, RoundingMode.HALF_UP);
    }
  }

  private BigDecimal getTimeInSeconds(BigDecimal ours) {
    // BigDecimal.equals also compares scale, so a zero such as 0.00 from getAverage is not caught
    // here; it still divides to 0.000.
    if ((ours == null) || (ours.equals(BigDecimal.ZERO))) {
      return BigDecimal.ZERO;
    }
    else {
      return ours.divide(DECIMAL_1000000, 3, RoundingMode.HALF_UP);
    }
  }

  private BigDecimal getPercentage(Long ours, Long divisor) {
    // A null or zero divisor returns 100 instead of dividing by zero. Otherwise the ratio is
    // rounded to four decimals before multiplying by 100. For example, 1 of 3 gives 0.3333, then
    // 33.3300.
    if ((divisor == null) || (divisor == 0L)) {
      return DECIMAL_100;
    }
    else {
      return new BigDecimal(ours)
          .divide(new BigDecimal(divisor), 4, RoundingMode.HALF_UP)
          .multiply(DECIMAL_100);
    }
  }

  private BigDecimal getAverage(Long ours) {
    // The divisor is this instance's execution count, not a parameter. With null or zero
    // executions the result is zero; otherwise it is rounded half-up to two decimals.
    if ((_totalExecutionCount == null) || (_totalExecutionCount == 0L)) {
      return BigDecimal.ZERO;
    }
    else {
      return new BigDecimal(ours).divide(new BigDecimal(_totalExecutionCount), 2, RoundingMode.HALF_UP);
    }
  }



}
