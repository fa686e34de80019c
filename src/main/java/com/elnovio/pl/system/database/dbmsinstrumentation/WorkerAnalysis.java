package com.elnovio.pl.system.database.dbmsinstrumentation;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Worker tasks of one batch type code, completion flag and process history id that overlap an
 * instrumented interval, as read by {@link DBInstrumentationSupport#addConcurrentWorkerAnalyses}.
 */
public class WorkerAnalysis {
  private final String _typecode;
  private final Boolean _ranToCompletion;
  private final BigDecimal _numWorkerTasks;
  private final BigDecimal _numItemsProcessed;
  private final BigDecimal _numItemsFailed;
  private final Date _minStartTime;
  private final Date _maxEndTime;
  private final BigDecimal _processHistoryID;

  public WorkerAnalysis(String typecode, Boolean ranToCompletion, BigDecimal numWorkerTasks, BigDecimal numItemsProcessed, BigDecimal numItemsFailed, Date minStartTime, Date maxEndTime, BigDecimal processHistoryID) {
    _typecode = typecode;
    _ranToCompletion = ranToCompletion;
    _numWorkerTasks = numWorkerTasks;
    _numItemsProcessed = numItemsProcessed;
    _numItemsFailed = numItemsFailed;
    _minStartTime = minStartTime;
    _maxEndTime = maxEndTime;
    _processHistoryID = processHistoryID;
  }

  public String getTypecode() {
    return _typecode;
  }

  public Boolean getRanToCompletion() {
    return _ranToCompletion;
  }

  public BigDecimal getNumWorkerTasks() {
    return _numWorkerTasks;
  }

  public BigDecimal getNumItemsProcessed() {
    return _numItemsProcessed;
  }

  public BigDecimal getNumItemsFailed() {
    return _numItemsFailed;
  }

  public Date getMinStartTime() {
    return _minStartTime;
  }

  public Date getMaxEndTime() {
    return _maxEndTime;
  }

  /**
   * Null for worker tasks not tied to a ProcessHistory row.
   */
  public BigDecimal getProcessHistoryID() {
    return _processHistoryID;
  }
}
