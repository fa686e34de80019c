/*
 * Holds the columns of one process row as boxed values, set once and never changed, so nulls pass
 * through as given. The only value worked out is the elapsed time, computed from the two dates on
 * each call.
 */
package com.elnovio.pl.system.database.dbmsinstrumentation;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

/**
 * One process history row that overlaps an instrumented interval, as read by
 * {@link DBInstrumentationSupport#getBatchProcessAnalyses}.
 */
public class BatchProcessAnalysis {
  /**
   * Turns milliseconds into seconds. With scale 2 and HALF_UP, 1234 ms gives 1.23 and 1235 ms
   * gives 1.24.
   */
  private static final BigDecimal DECIMAL_1000 = new BigDecimal(1000);

  private final Long _processID;
  private final String _processType;
  private final Date _startDate;
  private final Date _completeDate;
  /**
   * Boxed, so a null passed in stays null rather than becoming false.
   */
  private final Boolean _ranToCompletion;
  private final Long _opsPerformed;
  private final Long _failedOps;
  private final String _failureReason;

  public BatchProcessAnalysis(Long processID, String processType, Date startDate, Date completeDate, Boolean ranToCompletion, Long opsPerformed, Long failedOps, String failureReason) {
    _processID = processID;
    _processType = processType;
    _startDate = startDate;
    _completeDate = completeDate;
    _ranToCompletion = ranToCompletion;
    _opsPerformed = opsPerformed;
    _failedOps = failedOps;
    _failureReason = failureReason;
  }

  public Long getProcessID() {
    return _processID;
  }

  public String getProcessType() {
    return _processType;
  }

  public Date getStartDate() {
    return _startDate;
  }

  public Date getCompleteDate() {
    return _completeDate;
  }

  /**
   * Seconds from start to completion with two decimals, or null while the process has not
   * completed.
   */
  public BigDecimal getDurationInSeconds() {
    if (_startDate == null || _completeDate == null) {
      return null;
    }
    // Date.getTime gives milliseconds, so the long difference is exact before dividing. Two times
    // 65250 ms apart give 65.25.
    return new BigDecimal(_completeDate.getTime() - _startDate.getTime())
        .divide(DECIMAL_1000, 2, RoundingMode.HALF_UP);
  }

  public Boolean getRanToCompletion() {
    return _ranToCompletion;
  }

  public Long getOpsPerformed() {
    return _opsPerformed;
  }

  public Long getFailedOps() {
    return _failedOps;
  }

  public String getFailureReason() {
    return _failureReason;
  }
}
