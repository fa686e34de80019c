/*
 * Holds one CPU and memory sample: the idle and SQL process percentages, user and kernel mode
 * times, page faults, working set change, memory use, an event time and the raw XML string. The
 * share used by other processes is not passed in. It is derived once in the constructor from the
 * two percentages, and all values are read-only afterward.
 */
package com.elnovio.pl.system.database.dmv;

import java.math.BigDecimal;
import java.util.Date;

public class DMVCPUUtilizationInfo {
  /**
   * Integer percentages come first and long counters after; the constructor takes them in the same
   * order except for the derived field.
   */
  private int _id;
  private int _systemIdle;
  private int _sqlProcessUtilization;
  private int _otherProcessUtilization;
  private long _userModeTime;
  private long _kernelModeTime;
  private long _pageFaults;
  private long _workingSetDelta;
  private BigDecimal _memoryUtilization;
  private Date _eventTime;
  private String _xml;

  public DMVCPUUtilizationInfo(int id,
                               int systemIdle,
                               int sqlProcessUtilization,
                               long userModeTime,
                               long kernelModeTime,
                               long pageFaults,
                               long workingSetDelta,
                               BigDecimal memoryUtilization,
                               Date eventTime, String xml) {
    _id = id;
    _systemIdle = systemIdle;
    _sqlProcessUtilization = sqlProcessUtilization;
    _userModeTime = userModeTime;
    _kernelModeTime = kernelModeTime;
    _pageFaults = pageFaults;
    _workingSetDelta = workingSetDelta;
    _memoryUtilization = memoryUtilization;
    _eventTime = eventTime;
    _xml = xml;
    // Computed last, from the already stored values: 100 minus idle minus SQL. For example, idle
    // 70 and SQL 20 give 10. Nothing bounds the inputs, so if their sum exceeds 100 the result is
    // negative.
    _otherProcessUtilization = 100 - _systemIdle - _sqlProcessUtilization;
  }

  public int getId() {
    return _id;
  }

  public int getSystemIdle() {
    return _systemIdle;
  }


  public int getSqlProcessUtilization() {
    return _sqlProcessUtilization;
  }

  public long getUserModeTime() {
    return _userModeTime;
  }

  public long getKernelModeTime() {
    return _kernelModeTime;
  }

  public long getPageFaults() {
    return _pageFaults;
  }

  public long getWorkingSetDelta() {
    return _workingSetDelta;
  }

  public BigDecimal getMemoryUtilization() {
    return _memoryUtilization;
  }

  public Date getEventTime() {
    return _eventTime;
  }

  public String getXml() {
    return _xml;
  }

  public int getOtherProcessUtilization() {
    return _otherProcessUtilization;
  }
}
