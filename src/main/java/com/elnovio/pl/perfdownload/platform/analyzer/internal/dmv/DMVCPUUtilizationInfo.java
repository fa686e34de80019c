/*
 * Holds one CPU and memory utilization sample read from a snapshot row, and supplies the two
 * helpers that snapshot loading plugs in. The nested instantiator turns each row into an instance
 * by reading named columns, and the constructor derives the share of CPU used by processes other
 * than the SQL process from the idle and SQL percentages. Fields are set only in the constructor,
 * and the nested comparator orders samples highest record id first.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal.dmv;

import com.elnovio.pl.perfdownload.platform.analyzer.RowData;
import com.elnovio.pl.perfdownload.platform.analyzer.internal.SnapshotData;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.Date;

public class DMVCPUUtilizationInfo {
  private int _id;
  private int _systemIdle;
  private int _sqlProcessUtilization;
  private long _userModeTime;
  private long _kernelModeTime;
  private long _pageFaults;
  private long _workingSetDelta;
  private BigDecimal _memoryUtilization;
  private Date _eventTime;
  private String _xml;

  /**
   * Derived rather than read from the row: whatever percentage is neither idle nor used by the SQL
   * process.
   */
  private int _otherProcessUtilization;

  private DMVCPUUtilizationInfo(int id, int systemIdle, int sqlProcessUtilization, long userModeTime, long kernelModeTime, long pageFaults, long workingSetDelta, BigDecimal memoryUtilization, Date eventTime, String xml) {
    _id = id;
    _systemIdle = systemIdle;
    _sqlProcessUtilization = sqlProcessUtilization;
    _userModeTime = userModeTime;
    _kernelModeTime =kernelModeTime;
    _pageFaults = pageFaults;
    _workingSetDelta = workingSetDelta;
    _memoryUtilization = memoryUtilization;
    _eventTime = eventTime;
    _xml = xml;

    // For example, SystemIdle 70 and SQLProcessUtilization 20 give 100 - 70 - 20 = 10; no clamping
    // is applied, so inputs summing above 100 yield a negative value.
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

  public int getOtherProcessUtilization() { return _otherProcessUtilization; }

  static final class DMVCPUUtilizationInfoInstantiator implements SnapshotData.Instantiator<DMVCPUUtilizationInfo> {

    @Override
    public DMVCPUUtilizationInfo reiffy(RowData row) {
      // Column names are fixed strings that must match the result set. Each Integer and Long value
      // is unboxed into an int or long parameter, so a null in any of those columns throws
      // NullPointerException here, while the BigDecimal, Date and String columns pass through as
      // read.
      return new DMVCPUUtilizationInfo(
        row.getColumnValue(Integer.class, "record_id"),
        row.getColumnValue(Integer.class, "SystemIdle"),
        row.getColumnValue(Integer.class, "SQLProcessUtilization"),
        row.getColumnValue(Long.class, "UserModeTime"),
        row.getColumnValue(Long.class, "KernelModeTime"),
        row.getColumnValue(Long.class, "PageFaults"),
        row.getColumnValue(Long.class, "WorkingSetDelta"),
        row.getColumnValue(BigDecimal.class, "MemoryUtilization"),
        row.getColumnValue(Date.class, "Event_Time"),
        row.getColumnValue(String.class, "record")
      );
    }

  }

  static final class DMVCPUUtilizationInfoComparator implements Comparator<DMVCPUUtilizationInfo> {

    @Override
    public int compare(DMVCPUUtilizationInfo o1, DMVCPUUtilizationInfo o2) {
      // Descending by id: comparing id 5 with id 9 gives 9 - 5 = 4, so the record with id 9 sorts
      // first.
      return o2.getId() - o1.getId();
    }

  }
}
