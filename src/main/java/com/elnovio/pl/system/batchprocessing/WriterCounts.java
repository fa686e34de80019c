/*
 * Carries an end time and boxed task counts, set by one of two constructors and read through
 * getters, so a count with no matching task stays null.
 */
package com.elnovio.pl.system.batchprocessing;

import java.util.Date;

/**
 * Holds the rollup of finished worker tasks. Any field may be null when no finished task matched.
 */
public class WriterCounts {
  /**
   * Leaves the exception count null, so getExceptions returns null for objects built here.
   */
  public WriterCounts(Date endTime, Integer checkedOut, Integer failed, Integer completed) {
    _endTime = endTime;
    _checkedOut = checkedOut;
    _failed = failed;
    _completed = completed;
  }

  /**
   * Exceptions comes third and failed last, unlike the four-argument form, so the two must be
   * passed in this order.
   */
  public WriterCounts(Date endTime, Integer checkedOut, Integer exceptions, Integer completed, Integer failed) {
    this(endTime, checkedOut, failed, completed);
    _exceptions = exceptions;
  }

  public Integer getExceptions() {
    return _exceptions;
  }

  public Integer getFailed() {
    return _failed;
  }

  public Integer getCheckedOut() {
    return _checkedOut;
  }

  public Date getEndTime() {
    return _endTime;
  }

  public Integer getCompleted() {
    return _completed;
  }

  private Date _endTime;
  private Integer _checkedOut;
  private Integer _failed;
  private Integer _completed;
  private Integer _exceptions;

}
