/*
 * Holds one row of active-session activity keyed by client address, program, host and login. The
 * row carries a session count, read, write and packet counts, CPU, scheduled and elapsed time in
 * milliseconds, a row count and memory in megabytes. It also carries earliest and latest
 * timestamps for login, last request start and end, connection, last read and last write. Every
 * value arrives through the constructor and the class has no setters. Three accessors convert the
 * millisecond totals to seconds through one private helper.
 */
package com.elnovio.pl.system.database.dmv;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

public class DMVAppServerAggregatedActiveSessions {

  /**
   * These four strings identify the group the row describes; nothing here checks them for null.
   */
  private String _clientNetAddress;
  private String _programName;
  private String _hostName;
  private String _loginName;
  /**
   * Counts and times are stored exactly as given; nothing in this class sums, checks or adjusts
   * them.
   */
  private Long _sessionCount;
  private Long _physicalReads;
  private Long _logicalReads;
  private Long _writes;
  /**
   * Three time fields are kept in milliseconds, and each one has a raw getter and an InSeconds
   * getter.
   */
  private Long _cpuTimeInMilliseconds;
  private Long _scheduledTimeInMilliseconds;
  private Long _elapsedTimeInMilliseconds;
  private Long _rowCount;
  /**
   * Memory is the only BigDecimal field. It keeps whatever scale the caller passes and is returned
   * unconverted.
   */
  private BigDecimal _memoryUsageInMegabytes;
  private Long _numPacketReads;
  private Long _numPacketWrites;
  /**
   * Each min/max pair brackets a timestamp across the grouped sessions and may be null. The
   * getters return these same Date objects, so a caller that changes one changes this instance.
   */
  private Date _minSessionLogin;
  private Date _maxSessionLogin;
  private Date _minSessionLastRequestStartTime;
  private Date _maxSessionLastRequestStartTime;
  private Date _minSessionLastRequestEndTime;
  private Date _maxSessionLastRequestEndTime;
  private Date _minConnectionConnectTime;
  private Date _maxConnectionConnectTime;
  private Date _minConnectionLastReadTime;
  private Date _maxConnectionLastReadTime;
  private Date _minConnectionLastWriteTime;
  private Date _maxConnectionLastWriteTime;

  /**
   * Milliseconds per second, the divisor in getTimeInSeconds.
   */
  private static final BigDecimal DECIMAL_1000 = new BigDecimal(1000);

  /**
   * Parameters map one-to-one and in order onto the fields. With 27 arguments in runs of the same
   * type, a swapped pair of Longs or Dates still compiles, so callers must keep this order.
   */
  public DMVAppServerAggregatedActiveSessions(String clientNetAddress,
                                              String programName,
                                              String hostName,
                                              String loginName,
                                              Long sessionCount,
                                              Long physicalReads,
                                              Long logicalReads,
                                              Long writes,
                                              Long cpuTimeInMilliseconds,
                                              Long scheduledTimeInMilliseconds,
                                              Long elapsedTimeInMilliseconds,
                                              Long rowCount,
                                              BigDecimal memoryUsageInMegabytes,
                                              Long numPacketReads,
                                              Long numPacketWrites,
                                              Date minSessionLogin,
                                              Date maxSessionLogin,
                                              Date minSessionLastRequestStartTime,
                                              Date maxSessionLastRequestStartTime,
                                              Date minSessionLastRequestEndTime,
                                              Date maxSessionLastRequestEndTime,
                                              Date minConnectionConnectTime,
                                              Date maxConnectionConnectTime,
                                              Date minConnectionLastReadTime,
                                              Date maxConnectionLastReadTime,
                                              Date minConnectionLastWriteTime,
                                              Date maxConnectionLastWriteTime) {
    _clientNetAddress = clientNetAddress;
    _programName = programName;
    _hostName = hostName;
    _loginName = loginName;
    _sessionCount = sessionCount;
    _physicalReads = physicalReads;
    _logicalReads = logicalReads;
    _writes = writes;
    _cpuTimeInMilliseconds = cpuTimeInMilliseconds;
    _scheduledTimeInMilliseconds = scheduledTimeInMilliseconds;
    _elapsedTimeInMilliseconds = elapsedTimeInMilliseconds;
    _rowCount = rowCount;
    _memoryUsageInMegabytes = memoryUsageInMegabytes;
    _numPacketReads = numPacketReads;
    _numPacketWrites = numPacketWrites;
    _minSessionLogin = minSessionLogin;
    _maxSessionLogin = maxSessionLogin;
    _minSessionLastRequestStartTime = minSessionLastRequestStartTime;
    _maxSessionLastRequestStartTime = maxSessionLastRequestStartTime;
    _minSessionLastRequestEndTime = minSessionLastRequestEndTime;
    _maxSessionLastRequestEndTime = maxSessionLastRequestEndTime;
    _minConnectionConnectTime = minConnectionConnectTime;
    _maxConnectionConnectTime = maxConnectionConnectTime;
    _minConnectionLastReadTime = minConnectionLastReadTime;
    _maxConnectionLastReadTime = maxConnectionLastReadTime;
    _minConnectionLastWriteTime = minConnectionLastWriteTime;
    _maxConnectionLastWriteTime = maxConnectionLastWriteTime;
  }

  public String getClientNetAddress() {
    return _clientNetAddress;
  }

  public String getProgramName() {
    return _programName;
  }

  public String getHostName() {
    return _hostName;
  }

  public String getLoginName() {
    return _loginName;
  }

  public Long getSessionCount() {
    return _sessionCount;
  }

  public Long getPhysicalReads() {
    return _physicalReads;
  }

  public Long getLogicalReads() {
    return _logicalReads;
  }

  public Long getWrites() {
    return _writes;
  }

  public Long getCpuTimeInMilliseconds() {
    return _cpuTimeInMilliseconds;
  }

  /**
   * For example, 1,500 ms of CPU time is returned as 1.500.
   */
  public BigDecimal getCpuTimeInSeconds() {
    return getTimeInSeconds(_cpuTimeInMilliseconds);
  }

  public Long getScheduledTimeInMilliseconds() {
    return _scheduledTimeInMilliseconds;
  }

  /**
   * Same conversion as CPU time. A null or zero scheduled time gives plain zero rather than 0.000.
   */
  public BigDecimal getScheduledTimeInSeconds() {
    return getTimeInSeconds(_scheduledTimeInMilliseconds);
  }

  public Long getElapsedTimeInMilliseconds() {
    return _elapsedTimeInMilliseconds;
  }

  /**
   * Elapsed milliseconds are converted with the same helper and the same three-decimal scale.
   */
  public BigDecimal getElapsedTimeInSeconds() {
    return getTimeInSeconds(_elapsedTimeInMilliseconds);
  }
  public Long getRowCount() {
    return _rowCount;
  }

  /**
   * Unlike the time fields, memory has no conversion helper and is handed back as stored.
   */
  public BigDecimal getMemoryUsageInMegabytes() {
    return _memoryUsageInMegabytes;
  }

  public Long getNumPacketReads() {
    return _numPacketReads;
  }

  public Long getNumPacketWrites() {
    return _numPacketWrites;
  }

  /**
   * Returns the stored Date reference itself; the other min/max getters below do the same.
   */
  public Date getMinSessionLogin() {
    return _minSessionLogin;
  }

  public Date getMaxSessionLogin() {
    return _maxSessionLogin;
  }

  public Date getMinSessionLastRequestStartTime() {
    return _minSessionLastRequestStartTime;
  }

  public Date getMaxSessionLastRequestStartTime() {
    return _maxSessionLastRequestStartTime;
  }

  public Date getMinSessionLastRequestEndTime() {
    return _minSessionLastRequestEndTime;
  }

  public Date getMaxSessionLastRequestEndTime() {
    return _maxSessionLastRequestEndTime;
  }

  public Date getMinConnectionConnectTime() {
    return _minConnectionConnectTime;
  }

  public Date getMaxConnectionConnectTime() {
    return _maxConnectionConnectTime;
  }

  public Date getMinConnectionLastReadTime() {
    return _minConnectionLastReadTime;
  }

  public Date getMaxConnectionLastReadTime() {
    return _maxConnectionLastReadTime;
  }

  public Date getMinConnectionLastWriteTime() {
    return _minConnectionLastWriteTime;
  }

  public Date getMaxConnectionLastWriteTime() {
    return _maxConnectionLastWriteTime;
  }

 // these fields are reported in ms but we'd like seconds in the UI.  We need to be careful with rounding.

  private BigDecimal getTimeInSeconds(Long ours) {
    // Null or 0 returns BigDecimal.ZERO at scale 0, not 0.000. Otherwise the value is divided by
    // 1000 at three decimals, half-up. Whole milliseconds are therefore kept exactly; for example,
    // 2,345 becomes 2.345.
    if ((ours == null) || (ours == 0L)) {
      return BigDecimal.ZERO;
    }
    else {
      return new BigDecimal(ours).divide(DECIMAL_1000, 3, RoundingMode.HALF_UP);
    }
  }



}
