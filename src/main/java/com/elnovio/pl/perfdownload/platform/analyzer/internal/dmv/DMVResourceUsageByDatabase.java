/*
 * Holds one row of per-database resource usage: plan and execution counts, the span of creation
 * and last-execution times, and totals and maxima for elapsed time, worker time and reads. The
 * nested instantiator reads each column by name from a snapshot row and hands the values to the
 * private constructor. Plain getters return the stored values unchanged. The four *InSeconds
 * getters route through getTimeInSeconds, which turns raw time values into seconds with three
 * decimals. The class exposes no setters, so values are fixed once the instantiator builds an
 * instance.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal.dmv;

import com.elnovio.pl.perfdownload.platform.analyzer.RowData;
import com.elnovio.pl.perfdownload.platform.analyzer.internal.SnapshotData;

import gw.pl.util.BigDecimalUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

/**
 * Resource usage from the DMVs grouped by database_id.
 */
public class DMVResourceUsageByDatabase
{
  private Integer _dbidExecute;
  private String _dbName;
  /**
   * The plan count is an Integer while the execution count is a BigDecimal, matching the types the
   * instantiator asks the row for.
   */
  private Integer _numPlans;
  private BigDecimal _numExecutions;
  /**
   * Creation and last-execution times come as min/max pairs, bounding the span covered by this
   * database's grouped rows.
   */
  private Date _minCreationTime;
  private Date _maxCreationTime;
  private Date _minLastExecutionTime;
  private Date _maxLastExecutionTime;
  /**
   * Raw time values as read from the row. The *InSeconds getters divide them by 1,000,000.
   */
  private BigDecimal _totalElapsedTime;
  /**
   * Each max field sits beside the total of the same measure; only the time pairs have seconds
   * conversions, while the read counts are returned only as raw values.
   */
  private BigDecimal _maxElapsedTime;
  private BigDecimal _totalWorkerTime;
  private BigDecimal _maxWorkerTime;
  private BigDecimal _totalPhysicalReads;
  private BigDecimal _maxPhysicalReads;
  private BigDecimal _totalLogicalReads;
  private BigDecimal _maxLogicalReads;

  /**
   * Divisor for the seconds conversion; at three decimals a raw value of 499 rounds to 0.000 and
   * 500 rounds to 0.001.
   */
  private static final BigDecimal DECIMAL_1000000 = new BigDecimal( 1000000 );

  /**
   * Only the instantiator below builds instances, one per row.
   */
  private DMVResourceUsageByDatabase( Integer dbidExecute, String dbName, Integer numPlans, BigDecimal numExecutions,
                              Date minCreationTime, Date maxCreationTime,
                              Date minLastExecutionTime, Date maxLastExecutionTime,
                              BigDecimal totalElapsedTime, BigDecimal maxElapsedTime,
                              BigDecimal totalWorkerTime, BigDecimal maxWorkerTime,
                              BigDecimal totalPhysicalReads, BigDecimal maxPhysicalReads,
                              BigDecimal totalLogicalReads, BigDecimal maxLogicalReads )
  {
    // Values are stored as passed, nulls included; the instantiator keeps only dbidExecute
    // non-null.
    _dbidExecute = dbidExecute;
    _dbName = dbName;
    _numPlans = numPlans;
    _numExecutions = numExecutions;
    _minCreationTime = minCreationTime;
    _maxCreationTime = maxCreationTime;
    _minLastExecutionTime = minLastExecutionTime;
    _maxLastExecutionTime = maxLastExecutionTime;
    _totalElapsedTime = totalElapsedTime;
    _maxElapsedTime = maxElapsedTime;
    _totalWorkerTime = totalWorkerTime;
    _maxWorkerTime = maxWorkerTime;
    _totalPhysicalReads = totalPhysicalReads;
    _maxPhysicalReads = maxPhysicalReads;
    _totalLogicalReads = totalLogicalReads;
    _maxLogicalReads = maxLogicalReads;
  }

  public Integer getDbidExecute()
  {
    return _dbidExecute;
  }

  public String getDbName()
  {
    return _dbName;
  }

  public Integer getNumPlans()
  {
    return _numPlans;
  }

  public BigDecimal getNumExecutions()
  {
    return _numExecutions;
  }

  public Date getMinCreationTime()
  {
    return _minCreationTime;
  }

  public Date getMaxCreationTime()
  {
    return _maxCreationTime;
  }

  public Date getMinLastExecutionTime()
  {
    return _minLastExecutionTime;
  }

  public Date getMaxLastExecutionTime()
  {
    return _maxLastExecutionTime;
  }

  public BigDecimal getTotalElapsedTime()
  {
    return _totalElapsedTime;
  }

  /**
   * A raw total of 1,500,000 gives 1.500; a null or zero total gives BigDecimal.ZERO instead of
   * null.
   */
  public BigDecimal getTotalElapsedTimeInSeconds()
  {
    return getTimeInSeconds( _totalElapsedTime );
  }

  public BigDecimal getMaxElapsedTime()
  {
    return _maxElapsedTime;
  }

  public BigDecimal getMaxElapsedTimeInSeconds()
  {
    return getTimeInSeconds( _maxElapsedTime );
  }

  public BigDecimal getTotalWorkerTime()
  {
    return _totalWorkerTime;
  }

  public BigDecimal getTotalWorkerTimeInSeconds()
  {
    return getTimeInSeconds( _totalWorkerTime );
  }

  public BigDecimal getMaxWorkerTime()
  {
    return _maxWorkerTime;
  }

  public BigDecimal getMaxWorkerTimeInSeconds()
  {
    return getTimeInSeconds( _maxWorkerTime );
  }

  public BigDecimal getTotalPhysicalReads()
  {
    return _totalPhysicalReads;
  }

  public BigDecimal getMaxPhysicalReads()
  {
    return _maxPhysicalReads;
  }

  public BigDecimal getTotalLogicalReads()
  {
    return _totalLogicalReads;
  }

  public BigDecimal getMaxLogicalReads()
  {
    return _maxLogicalReads;
  }

  /**
   * All four *InSeconds getters share this helper, so elapsed and worker times convert and round
   * the same way.
   */
  private BigDecimal getTimeInSeconds( BigDecimal ours )
  {
    // Null and zero both return BigDecimal.ZERO with scale 0 rather than a three-place value, so
    // callers never see null here.
    if( ours == null || BigDecimalUtil.isZero( ours ) )
    {
      return BigDecimal.ZERO;
    }
    else
    {
      // Scales to seconds with three decimals, rounding half up. For example 2,345,678 becomes
      // 2.346, and 500 becomes 0.001.
      return ours.divide( DECIMAL_1000000, 3, RoundingMode.HALF_UP );
    }
  }

  /**
   * Maps one snapshot row to an instance by column name; the column names must match the query
   * that produced the rows.
   */
  final static class DMVResourceUsageByDatabaseInstantiator implements SnapshotData.Instantiator<DMVResourceUsageByDatabase>
  {
    /**
     * Exceptions thrown while reading columns are not caught here; the throws clause passes them
     * to the caller.
     */
    @Override
    public DMVResourceUsageByDatabase reiffy( final RowData row ) throws Exception
    {
      // The id is read as an Integer first, because unboxing a null straight into an int would
      // throw.
      final Integer dbiExecuteInteger = row.getColumnValue( Integer.class, "dbid_execute" );
      // A missing dbid_execute becomes 0, so instances built here never have a null id. The other
      // columns pass nulls through unchanged.
      final int dbidExecute = dbiExecuteInteger == null ? 0 : dbiExecuteInteger;
      // Arguments are positional, and many of them share a type, so they must stay in the
      // constructor's parameter order; swapping two BigDecimal columns would still compile but
      // would fill the wrong fields.
      return new DMVResourceUsageByDatabase(
        dbidExecute,
        row.getColumnValue( String.class, "db_name" ),
        row.getColumnValue( Integer.class, "num_plans" ),
        row.getColumnValue( BigDecimal.class, "num_executions" ),
        row.getColumnValue( Date.class, "min_creation_time" ),
        row.getColumnValue( Date.class, "max_creation_time" ),
        row.getColumnValue( Date.class, "min_last_execution_time" ),
        row.getColumnValue( Date.class, "max_last_execution_time" ),
        row.getColumnValue( BigDecimal.class, "total_elapsed_time" ),
        row.getColumnValue( BigDecimal.class, "max_elapsed_time" ),
        row.getColumnValue( BigDecimal.class, "total_worker_time" ),
        row.getColumnValue( BigDecimal.class, "max_worker_time" ),
        row.getColumnValue( BigDecimal.class, "total_physical_reads" ),
        row.getColumnValue( BigDecimal.class, "max_physical_reads" ),
        row.getColumnValue( BigDecimal.class, "total_logical_reads" ),
        row.getColumnValue( BigDecimal.class, "max_logical_reads" ) );
    }
  }
}
