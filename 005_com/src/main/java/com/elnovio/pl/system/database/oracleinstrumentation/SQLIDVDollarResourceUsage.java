package com.elnovio.pl.system.database.oracleinstrumentation;

import gw.pl.util.BigDecimalUtil;

import java.math.BigDecimal;
import java.util.Date;

/**
 * One V$ resource usage record per SQLID, plan hash value and child number. The totals are
 * cumulative, and the per-execution getters divide them by _numQueryExecutions.
 */
public class SQLIDVDollarResourceUsage
{
  private OracleQuery _query;
  private BigDecimal _planHashValue;
  private Integer _planChildNumber;
  /**
   * These ZERO defaults are always overwritten by the constructor, so a null argument leaves its
   * field null.
   */
  private BigDecimal _bufferGets = BigDecimal.ZERO; // logical reads (in block sized units)
  private BigDecimal _diskReads = BigDecimal.ZERO; // physical reads (in block sized units)
  private BigDecimal _directWrites = BigDecimal.ZERO; // writes (sorts, etc.) that bypass the buffer cache
  private BigDecimal _rowsProcessed = BigDecimal.ZERO;  
  private BigDecimal _cpuTime = BigDecimal.ZERO;  // in seconds
  private BigDecimal _elapsedTime = BigDecimal.ZERO;  // in seconds
  private BigDecimal _concurrencyWaitTime = BigDecimal.ZERO;  // in seconds
  private BigDecimal _clusterWaitTime = BigDecimal.ZERO;  // in seconds
  private BigDecimal _userIOWaitTime = BigDecimal.ZERO;  // in seconds
  private BigDecimal _javaExecTime = BigDecimal.ZERO;  // in seconds
  private BigDecimal _plsqlExecTime = BigDecimal.ZERO;  // in seconds
  private BigDecimal _optimizerCost = BigDecimal.ZERO;
  private String _outlineCategory;
  private BigDecimal _outlineSID;
  private String _sqlProfile;
  private Date _lastActiveTime;
  /**
   * The divisor for every per-execution getter.
   */
  private BigDecimal _numQueryExecutions;
  private Integer _loadedVersions;
  private Integer _loads;
  private String _firstLoadTime;
  private String _lastLoadTime;


  /**
   * Converts seconds to milliseconds in the per-execution time getters.
   */
  private static BigDecimal ONE_THOUSAND = new BigDecimal( 1000 );

  /**
   * Ctor for a V$ resource usage record (by SQLID and PLAN HASH VALUE). 
   *
   * @param query query the SQLID for this resource usage
   * @param planHashValue planHashValue for this resource usage
   * @param planChildNumber planChildNumber for this resource usage
   * @param bufferGets the # of buffer gets
   * @param diskReads the # of disk reads
   * @param directWrites the # of direct writes
   * @param rowsProcessed the # of rows processed
   * @param cpuTime CPU time in seconds
   * @param elapsedTime elapsed time in seconds
   * @param concurrencyWaitTime concurrency wait time in seconds
   * @param clusterWaitTime cluster wait time in seconds
   * @param userIOWaitTime user I/O wait time in seconds
   * @param javaExecTime java exec time in seconds
   * @param plsqlExecTime plsql exec time in seconds
   * @param optimizerCost optimizer cost for this execution plan
   * @param outlineCategory the category of the outline used to generate this execution plan
   * @param outlineSID the SID of the outline used to generate this execution plan
   * @param sqlProfile the SQL profile used to generate this execution plan
   * @param lastActiveTime the last time one of this query's execution plans was active
   * @param numQueryExecutions the number of executions of this query of this plan
   * @param loadedVersions number of sql_text records for the SQLID
   * @param loads number of times cursor for the SQLID has been loaded
   * @param firstLoadTime timestamp of first time sql_text for the SQLID was loaded
   * @param lastLoadTime timestamp of last time sql_text for the SQLID was loaded
   */
  public SQLIDVDollarResourceUsage( OracleQuery query,
                                    BigDecimal planHashValue,
                                    Integer planChildNumber,
                                    BigDecimal bufferGets,
                                    BigDecimal diskReads,
                                    BigDecimal directWrites,
                                    BigDecimal rowsProcessed,
                                    BigDecimal cpuTime,
                                    BigDecimal elapsedTime,
                                    BigDecimal concurrencyWaitTime,
                                    BigDecimal clusterWaitTime,
                                    BigDecimal userIOWaitTime,
                                    BigDecimal javaExecTime,
                                    BigDecimal plsqlExecTime,
                                    BigDecimal optimizerCost,
                                    String outlineCategory,
                                    BigDecimal outlineSID,
                                    String sqlProfile,
                                    Date lastActiveTime,
                                    BigDecimal numQueryExecutions,
                                    Integer loadedVersions,
                                    Integer loads,
                                    String firstLoadTime,
                                    String lastLoadTime )
  {
    _query = query;
    _planHashValue = planHashValue;
    _planChildNumber = planChildNumber;
    _bufferGets = bufferGets;
    _diskReads = diskReads;
    _directWrites = directWrites;
    _rowsProcessed = rowsProcessed;
    _cpuTime = cpuTime;
    _elapsedTime = elapsedTime;
    _concurrencyWaitTime = concurrencyWaitTime;
    _clusterWaitTime = clusterWaitTime;
    _userIOWaitTime = userIOWaitTime;
    _javaExecTime = javaExecTime;
    _plsqlExecTime = plsqlExecTime;
    _optimizerCost = optimizerCost;
    _outlineCategory = outlineCategory;
    _outlineSID = outlineSID;
    _sqlProfile = sqlProfile;
    _lastActiveTime = lastActiveTime;
    _numQueryExecutions = numQueryExecutions;
    _loadedVersions = loadedVersions;
    _loads = loads;
    _firstLoadTime = firstLoadTime;
    _lastLoadTime = lastLoadTime;
  }

  /**
   * @return OracleQuery - the SQLID for this resource information
   */
  public OracleQuery getQuery()
  {
    return _query;
  }

  /**
   * @return BigDecimal - the plan hash value for this resource information
   */
  public BigDecimal getPlanHashValue()
  {
    return _planHashValue;
  }

  /**
   * @return Integer - the plan child number for this resource information
   */
  public Integer getPlanChildNumber()
  {
    return _planChildNumber;
  }

  /**
   * @return BigDecimal - buffer gets(in block sized units)
   */
  public BigDecimal getBufferGets()
  {
    return _bufferGets;
  }

  /**
   * @return BigDecimal - the # of buffer gets (i.e., logical reads) per execution (in block sized units)
   */
  public BigDecimal getBufferGetsPerExecution()
  {
    return getPerExecutionStatistic( _bufferGets );
  }

  /**
   * @return BigDecimal - disk reads (in block sized units)
   */
  public BigDecimal getDiskReads()
  {
    return _diskReads;
  }

  /**
   * @return BigDecimal - the # of disk reads (i.e., physical reads) per execution (in block sized units)
   */
  public BigDecimal getDiskReadsPerExecution()
  {
    return getPerExecutionStatistic( _diskReads );
  }

  /**
   * @return BigDecimal - direct writes (in block sized units)
   */
  public BigDecimal getDirectWrites()
  {
    return _directWrites;
  }

  /**
   * @return BigDecimal - the # of direct writes per execution (in block sized units)
   */
  public BigDecimal getDirectWritesPerExecution()
  {
    return getPerExecutionStatistic( _directWrites );
  }

  /**
   * @return BigDecimal - rows processed
   */
  public BigDecimal getRowsProcessed()
  {
    return _rowsProcessed;
  }

  /**
   * @return BigDecimal - the # of rows processed per execution
   */
  public BigDecimal getRowsProcessedPerExecution()
  {
    return getPerExecutionStatistic( _rowsProcessed );
  }

  /**
   * @return BigDecimal - CPU time in seconds
   */
  public BigDecimal getCpuTime()
  {
    return _cpuTime;
  }

  /**
   * @return BigDecimal - the CPU time in ms per execution
   */
  public BigDecimal getCpuTimeInMillisecondsPerExecution()
  {
    // Rounding to 3 places happens in seconds before scaling. For example, 1 s over 3 executions
    // gives 0.333 s, which becomes 333.000 ms, so the result is exact only to the whole
    // millisecond.
    return getPerExecutionStatistic( _cpuTime ).multiply( ONE_THOUSAND );
  }

  /**
   * @return BigDecimal - elapsed time in seconds
   */
  public BigDecimal getElapsedTime()
  {
    return _elapsedTime;
  }

  /**
   * @return BigDecimal - the elapsed time in ms per execution
   */
  public BigDecimal getElapsedTimeInMillisecondsPerExecution()
  {
    return getPerExecutionStatistic( _elapsedTime ).multiply( ONE_THOUSAND );
  }

  /**
   * @return BigDecimal - concurrency wait time in seconds
   */
  public BigDecimal getConcurrencyWaitTime()
  {
    return _concurrencyWaitTime;
  }

  /**
   * @return BigDecimal - the concurrency wait time in ms per execution
   */
  public BigDecimal getConcurrencyWaitTimeInMillisecondsPerExecution()
  {
    return getPerExecutionStatistic( _concurrencyWaitTime ).multiply( ONE_THOUSAND );
  }

  /**
   * @return BigDecimal - cluster wait time in seconds
   */
  public BigDecimal getClusterWaitTime()
  {
    return _clusterWaitTime;
  }

  /**
   * @return BigDecimal - the cluster wait time in ms per execution
   */
  public BigDecimal getClusterWaitTimeInMillisecondsPerExecution()
  {
    return getPerExecutionStatistic( _clusterWaitTime ).multiply( ONE_THOUSAND );
  }

  /**
   * @return BigDecimal - user I/O wait time in seconds
   */
  public BigDecimal getUserIOWaitTime()
  {
    return _userIOWaitTime;
  }

  /**
   * @return BigDecimal - the user I/O wait time in ms per execution
   */
  public BigDecimal getUserIOWaitTimeInMillisecondsPerExecution()
  {
    return getPerExecutionStatistic( _userIOWaitTime ).multiply( ONE_THOUSAND );
  }

  /**
   * @return BigDecimal - java exec time in seconds
   */
  public BigDecimal getJavaExecTime()
  {
    return _javaExecTime;
  }

  /**
   * @return BigDecimal - the java exec time in ms per execution
   */
  public BigDecimal getJavaExecTimeInMillisecondsPerExecution()
  {
    return getPerExecutionStatistic( _javaExecTime ).multiply( ONE_THOUSAND );
  }

  /**
   * @return BigDecimal - plsql exec time in seconds
   */
  public BigDecimal getPlsqlExecTime()
  {
    return _plsqlExecTime;
  }

  /**
   * @return BigDecimal - the plsql exec time in ms per execution
   */
  public BigDecimal getPlsqlExecTimeInMillisecondsPerExecution()
  {
    return getPerExecutionStatistic( _plsqlExecTime ).multiply( ONE_THOUSAND );
  }

  public BigDecimal getOptimizerCost()
  {
    return _optimizerCost;
  }

  /**
   * @return String - the category of the outline used to generate this execution plan
   */
  public String getOutlineCategory()
  {
    return _outlineCategory;
  }

  /**
   * @return BigDecimal - the SID of the outline used to generate this execution plan
   */
  public BigDecimal getOutlineSID()
  {
    return _outlineSID;
  }

  /**
   * @return String - the SQL profile used to generate this execution plan
   */
  public String getSqlProfile()
  {
    return _sqlProfile;
  }


  public Date getLastActiveTime()
  {
    return _lastActiveTime;
  }

  public BigDecimal getNumQueryExecutions()
  {
    return _numQueryExecutions;
  }

  public Integer getLoadedVersions()
  {
    return _loadedVersions;
  }

  public Integer getLoads()
  {
    return _loads;
  }

  public String getFirstLoadTime()
  {
    return _firstLoadTime;
  }

  public String getLastLoadTime()
  {
    return _lastLoadTime;
  }

  /**
   * Divides to 3 decimal places using half-even rounding. For example, 10 / 4 gives 2.500, and 1 /
   * 400 gives 0.002 because a tie rounds to the even digit. A zero execution count yields ZERO
   * instead of a division error.
   */
  private BigDecimal getPerExecutionStatistic( BigDecimal statistic )
  {
    return !BigDecimalUtil.isZero( _numQueryExecutions ) ? statistic.divide( _numQueryExecutions, 3, BigDecimal.ROUND_HALF_EVEN ) : BigDecimal.ZERO;
  }
}
