/*
 * Carries the statistics of one query grouped by plan hash: the plan-hash and SQL handles, the
 * text, and counters for executions, elapsed time, reads, writes, rows and instances. Callers take
 * a copy with getDMVQueryPlanHashMatchForAggregation and fold further matches into it with
 * aggregate, which sums each counter and keeps the first match's handles and text. A shared
 * comparator orders matches by elapsed time, largest first.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal.dmv;

import com.elnovio.pl.perfdownload.platform.analyzer.internal.QueryHandle;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Comparator;

public class DMVQueryPlanHashMatch {
  public DMVQueryPlanHashMatch(QueryHandle queryPlanHashHandle,
                               QueryHandle sqlHandle,
                               String text,
                               Integer executionCount,
                               BigDecimal elapsedTimeInMillis,
                               Long logicalReads,
                               Long physicalReads,
                               Long logicalWrites,
                               Long rowsProcessed,
                               Integer numInstances) {
    _queryPlanHashHandle = queryPlanHashHandle;
    _sqlHandle = sqlHandle;
    _text = text;
    _executionCount = executionCount;
    _elapsedTimeInMillis = elapsedTimeInMillis;
    _logicalReads = logicalReads;
    _physicalReads = physicalReads;
    _logicalWrites = logicalWrites;
    _rowsProcessed = rowsProcessed;
    _numInstances = numInstances;
  }

  /**
   * Returns a new object holding the same values, so later aggregate calls change the copy's
   * counters and leave this instance as it was.
   */
  public DMVQueryPlanHashMatch getDMVQueryPlanHashMatchForAggregation() {
    return new DMVQueryPlanHashMatch(_queryPlanHashHandle,
                                     _sqlHandle,
                                     _text,
                                     _executionCount,
                                     _elapsedTimeInMillis,
                                     _logicalReads,
                                     _physicalReads,
                                     _logicalWrites,
                                     _rowsProcessed,
                                     _numInstances);
  }

  /**
   * Every counter in both objects must be non-null, since each sum unboxes its operands. Folding a
   * match with 3 executions and 120.5 ms into one with 2 executions and 80 ms gives 5 executions
   * and 200.5 ms.
   */
  public void aggregate(DMVQueryPlanHashMatch match) {
    // The handles and the text are kept; only the statistics are summed
    _executionCount += match.getExecutionCount();
    _elapsedTimeInMillis = _elapsedTimeInMillis.add(match.getElapsedTimeInMillis());
    _logicalReads += match.getLogicalReads();
    _physicalReads += match.getPhysicalReads();
    _logicalWrites += match.getLogicalWrites();
    _rowsProcessed += match.getRowsProcessed();
    _numInstances += match.getNumInstances();
  }

  public QueryHandle getQueryPlanHashHandle() {
    return _queryPlanHashHandle;
  }

  public QueryHandle getSqlHandle() {
    return _sqlHandle;
  }

  public String getText() {
    return _text;
  }

  public Integer getExecutionCount() {
    return _executionCount;
  }

  public BigDecimal getElapsedTimeInMillis() {
    return _elapsedTimeInMillis;
  }

  public BigDecimal getElapsedTimeInSeconds() {
    // Divides the stored milliseconds by DMVPlanStats.DECIMAL_1000 to three decimal places with
    // HALF_UP rounding; the stored millisecond total is left unchanged.
    return _elapsedTimeInMillis.divide(DMVPlanStats.DECIMAL_1000, 3, RoundingMode.HALF_UP);
  }

  public Long getLogicalReads() {
    return _logicalReads;
  }

  public Long getPhysicalReads() {
    return _physicalReads;
  }

  public Long getLogicalWrites() {
    return _logicalWrites;
  }

  public Long getRowsProcessed() {
    return _rowsProcessed;
  }

  public Integer getNumInstances() {
    return _numInstances;
  }

  public static Comparator<DMVQueryPlanHashMatch> getElapsedTimeDescComparator() {
    return ELAPSED_TIME_DESC_COMPARATOR;
  }

  private static class ElapsedTimeDescComparator implements Comparator<DMVQueryPlanHashMatch> {
    @Override
    public int compare(final DMVQueryPlanHashMatch o1, final DMVQueryPlanHashMatch o2) {
      // Compares o2 to o1, the reverse of the usual order, so larger elapsed times sort first; a
      // null elapsed time on either side throws.
      return o2.getElapsedTimeInMillis().compareTo(o1.getElapsedTimeInMillis());
    }
  }

  private final QueryHandle _queryPlanHashHandle;
  private final QueryHandle _sqlHandle;
  private final String _text;
  /**
   * The counters are not final because aggregate reassigns them; the handles and text above never
   * change after construction.
   */
  private Integer _executionCount;
  private BigDecimal _elapsedTimeInMillis;
  private Long _logicalReads;
  private Long _physicalReads;
  private Long _logicalWrites;
  private Long _rowsProcessed;
  private Integer _numInstances;

  /**
   * One stateless instance, shared by every caller of getElapsedTimeDescComparator.
   */
  private final static Comparator<DMVQueryPlanHashMatch> ELAPSED_TIME_DESC_COMPARATOR = new ElapsedTimeDescComparator();
}
