/*
 * Holds one gv$sql_monitor row for a query as an immutable value. The query, execution ID and
 * report text go to the base class, and the remaining statistics are kept here in final fields
 * that are stored and returned unchanged. Nothing is computed, converted or checked, so any value
 * may be null, and the numbers keep the scale they were read with. Because most parameters share
 * the type BigDecimal, the constructor's long argument list must be matched position by position.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import java.math.BigDecimal;
import java.util.Date;

/**
 * One execution of a query as the in-memory SQL Monitor (gv$sql_monitor) holds it, with the
 * statistics Oracle gathered for it. Times are in seconds; the values are kept as read.
 */
public class SQLMonitorInMemoryCapturedExecution
extends SQLMonitorCapturedExecutionCore
{
  private final String _action;
  private final String _clientIdentifier;
  private final BigDecimal _elapsedTimeInSeconds;
  private final BigDecimal _cpuTimeInSeconds;
  private final BigDecimal _userIOWaitTimeInSeconds;
  private final BigDecimal _queuingTimeInSeconds;
  private final BigDecimal _fetches;
  private final BigDecimal _bufferGets;
  private final BigDecimal _diskReads;
  /**
   * Physical read requests count I/O calls, while physical read bytes measure volume, so dividing
   * bytes by requests gives the average read size. For example, 8,192,000 bytes over 1,000
   * requests is 8,192 bytes per request.
   */
  private final BigDecimal _physicalReadRequests;
  private final BigDecimal _physicalReadBytes;
  private final Date _sqlExecStart;
  private final Date _firstRefreshTime;
  private final Date _lastRefreshTime;
  private final BigDecimal _refreshCount;
  /**
   * The plan hash value is a BigDecimal, like OracleQueryPlanBase.getPlanHashValue. When matching
   * the two, BigDecimal.equals also compares scale, so 123 and 123.0 are unequal, whereas
   * compareTo treats them as the same.
   */
  private final BigDecimal _sqlPlanHashValue;
  private final BigDecimal _directWrites;
  private final BigDecimal _ioInterconnectBytes;
  private final BigDecimal _physicalWriteRequests;
  private final BigDecimal _physicalWriteBytes;
  private final BigDecimal _applicationWaitTimeInSeconds;
  private final BigDecimal _concurrencyWaitTimeInSeconds;
  private final BigDecimal _clusterWaitTimeInSeconds;
  private final BigDecimal _plsqlExecTimeInSeconds;
  private final BigDecimal _javaExecTimeInSeconds;
  private final String _status;
  /**
   * The binds are kept as the raw XML text, and this class does not parse them.
   */
  private final String _bindsXML;

  /**
   * Two BigDecimal arguments swapped by mistake still compile, so callers must follow this order
   * exactly. Note that sqlExecID comes second here, but the report comes last.
   */
  public SQLMonitorInMemoryCapturedExecution( OracleQuery oracleQuery,
                                              String sqlExecID,
                                              String action,
                                              String clientIdentifier,
                                              BigDecimal elapsedTimeInSeconds,
                                              BigDecimal cpuTimeInSeconds,
                                              BigDecimal userIOWaitTimeInSeconds,
                                              BigDecimal queuingTimeInSeconds,
                                              BigDecimal fetches,
                                              BigDecimal bufferGets,
                                              BigDecimal diskReads,
                                              BigDecimal physicalReadRequests,
                                              BigDecimal physicalReadBytes,
                                              Date sqlExecStart,
                                              Date firstRefreshTime,
                                              Date lastRefreshTime,
                                              BigDecimal refreshCount,
                                              BigDecimal sqlPlanHashValue,
                                              BigDecimal directWrites,
                                              BigDecimal ioInterconnectBytes,
                                              BigDecimal physicalWriteRequests,
                                              BigDecimal physicalWriteBytes,
                                              BigDecimal applicationWaitTimeInSeconds,
                                              BigDecimal concurrencyWaitTimeInSeconds,
                                              BigDecimal clusterWaitTimeInSeconds,
                                              BigDecimal plsqlExecTimeInSeconds,
                                              BigDecimal javaExecTimeInSeconds,
                                              String status,
                                              String bindsXML,
                                              String report )
  {
    // The base constructor takes the report before the execution ID, which is the reverse of how
    // this constructor receives them.
    super( oracleQuery, report, sqlExecID );

    _action = action;
    _clientIdentifier = clientIdentifier;
    _elapsedTimeInSeconds = elapsedTimeInSeconds;
    _cpuTimeInSeconds = cpuTimeInSeconds;
    _userIOWaitTimeInSeconds = userIOWaitTimeInSeconds;
    _queuingTimeInSeconds = queuingTimeInSeconds;
    _fetches = fetches;
    _bufferGets = bufferGets;
    _diskReads = diskReads;
    _physicalReadRequests = physicalReadRequests;
    _physicalReadBytes = physicalReadBytes;
    _sqlExecStart = sqlExecStart;
    _firstRefreshTime = firstRefreshTime;
    _lastRefreshTime = lastRefreshTime;
    _refreshCount = refreshCount;
    _sqlPlanHashValue = sqlPlanHashValue;
    _directWrites = directWrites;
    _ioInterconnectBytes = ioInterconnectBytes;
    _physicalWriteRequests = physicalWriteRequests;
    _physicalWriteBytes = physicalWriteBytes;
    _applicationWaitTimeInSeconds = applicationWaitTimeInSeconds;
    _concurrencyWaitTimeInSeconds = concurrencyWaitTimeInSeconds;
    _clusterWaitTimeInSeconds = clusterWaitTimeInSeconds;
    _plsqlExecTimeInSeconds = plsqlExecTimeInSeconds;
    _javaExecTimeInSeconds = javaExecTimeInSeconds;
    _status = status;
    _bindsXML = bindsXML;
  }

  public String getAction()
  {
    return _action;
  }

  public String getClientIdentifier()
  {
    return _clientIdentifier;
  }

  public BigDecimal getElapsedTimeInSeconds()
  {
    return _elapsedTimeInSeconds;
  }

  public BigDecimal getCpuTimeInSeconds()
  {
    return _cpuTimeInSeconds;
  }

  public BigDecimal getUserIOWaitTimeInSeconds()
  {
    return _userIOWaitTimeInSeconds;
  }

  public BigDecimal getQueuingTimeInSeconds()
  {
    return _queuingTimeInSeconds;
  }

  public BigDecimal getFetches()
  {
    return _fetches;
  }

  public BigDecimal getBufferGets()
  {
    return _bufferGets;
  }

  public BigDecimal getDiskReads()
  {
    return _diskReads;
  }

  public BigDecimal getPhysicalReadRequests()
  {
    return _physicalReadRequests;
  }

  public BigDecimal getPhysicalReadBytes()
  {
    return _physicalReadBytes;
  }

  /**
   * The Date getters return the stored objects themselves, so a caller that changes one also
   * changes this execution.
   */
  public Date getSqlExecStart()
  {
    return _sqlExecStart;
  }

  public Date getFirstRefreshTime()
  {
    return _firstRefreshTime;
  }

  public Date getLastRefreshTime()
  {
    return _lastRefreshTime;
  }

  public BigDecimal getRefreshCount()
  {
    return _refreshCount;
  }

  public BigDecimal getSqlPlanHashValue()
  {
    return _sqlPlanHashValue;
  }

  public BigDecimal getDirectWrites()
  {
    return _directWrites;
  }

  public BigDecimal getIoInterconnectBytes()
  {
    return _ioInterconnectBytes;
  }

  public BigDecimal getPhysicalWriteRequests()
  {
    return _physicalWriteRequests;
  }

  public BigDecimal getPhysicalWriteBytes()
  {
    return _physicalWriteBytes;
  }

  public BigDecimal getApplicationWaitTimeInSeconds()
  {
    return _applicationWaitTimeInSeconds;
  }

  public BigDecimal getConcurrencyWaitTimeInSeconds()
  {
    return _concurrencyWaitTimeInSeconds;
  }

  public BigDecimal getClusterWaitTimeInSeconds()
  {
    return _clusterWaitTimeInSeconds;
  }

  public BigDecimal getPlsqlExecTimeInSeconds()
  {
    return _plsqlExecTimeInSeconds;
  }

  public BigDecimal getJavaExecTimeInSeconds()
  {
    return _javaExecTimeInSeconds;
  }

  public String getStatus()
  {
    return _status;
  }

  /**
   * Returns the same unparsed string the constructor was given, or null if none was read.
   */
  public String getBindsXML()
  {
    return _bindsXML;
  }
}
