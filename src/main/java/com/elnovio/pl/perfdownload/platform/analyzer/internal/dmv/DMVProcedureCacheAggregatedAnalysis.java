/*
 * Holds one row of summary figures about cached procedure entries taken from a snapshot: an entry
 * count, the earliest and latest creation and last-execution dates, three largest time gaps and an
 * execution count. The nested instantiator builds an instance from a RowData by reading each named
 * column and passing the values to the constructor in order. Apart from the Date objects
 * themselves, instances cannot change after construction.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal.dmv;

import com.elnovio.pl.perfdownload.platform.analyzer.RowData;
import com.elnovio.pl.perfdownload.platform.analyzer.internal.SnapshotData;

import java.util.Date;

public class DMVProcedureCacheAggregatedAnalysis
{

  /**
   * Primitive, so it can never be null, unlike the boxed fields below.
   */
  private final int _numEntries;
  /**
   * The Date fields keep the caller's references, and the getters return those same mutable
   * objects, so changing one changes this instance.
   */
  private final Date _minCreationTime;
  private final Date _maxCreationTime;
  private final Date _minLastExecutionTime;
  private final Date _maxLastExecutionTime;

  /**
   * Boxed Long, so a missing column value can stay null; no unit conversion happens here, so the
   * unit is whatever the source row holds.
   */
  private final Long _maxTimeBetweenCreationAndLastExecution;
  private final Long _maxTimeBetweenCreationAndSnapshot;
  private final Long _maxTimeBetweenLastExecutionAndSnapshot;

  /**
   * Filled from the num_executions column.
   */
  private final Long _executionCount;

  public DMVProcedureCacheAggregatedAnalysis( int numEntries, Date minCreationTime, Date maxCreationTime, Date minLastExecutionTime, Date maxLastExecutionTime,
                                              Long maxTimeBetweenCreationAndLastExecution, Long maxTimeBetweenCreationAndSnapshot,
                                              Long maxTimeBetweenLastExecutionAndSnapshot, Long executionCount )
  {
    _numEntries = numEntries;

    _minCreationTime = minCreationTime;
    _maxCreationTime = maxCreationTime;
    _minLastExecutionTime = minLastExecutionTime;
    _maxLastExecutionTime = maxLastExecutionTime;

    _maxTimeBetweenCreationAndLastExecution = maxTimeBetweenCreationAndLastExecution;
    _maxTimeBetweenCreationAndSnapshot = maxTimeBetweenCreationAndSnapshot;
    _maxTimeBetweenLastExecutionAndSnapshot = maxTimeBetweenLastExecutionAndSnapshot;

    _executionCount = executionCount;
  }

  public int getNumEntries()
  {
    return _numEntries;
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

  public Long getMaxTimeBetweenCreationAndLastExecution()
  {
    return _maxTimeBetweenCreationAndLastExecution;
  }

  public Long getMaxTimeBetweenCreationAndSnapshot()
  {
    return _maxTimeBetweenCreationAndSnapshot;
  }

  public Long getMaxTimeBetweenLastExecutionAndSnapshot()
  {
    return _maxTimeBetweenLastExecutionAndSnapshot;
  }

  public Long getExecutionCount()
  {
    return _executionCount;
  }

  /**
   * Package-private and stateless, so one instance can serve any number of rows.
   */
  static final class DMVProcedureCacheAggregatedAnalysisInstantiator implements SnapshotData.Instantiator<DMVProcedureCacheAggregatedAnalysis>
  {
    @Override
    public DMVProcedureCacheAggregatedAnalysis reiffy( RowData row ) throws Exception
    {
      // Arguments must stay in constructor order, since neighbouring parameters share types and a
      // swap would still compile. num_entries arrives as an Integer and is unboxed into the int
      // parameter, so a null there throws NullPointerException, while null Date or Long values
      // pass through.
      return new DMVProcedureCacheAggregatedAnalysis( row.getColumnValue( Integer.class, "num_entries" ),
                                                      row.getColumnValue( Date.class, "min_creation_time" ),
                                                      row.getColumnValue( Date.class, "max_creation_time" ),
                                                      row.getColumnValue( Date.class, "min_last_execution_time" ),
                                                      row.getColumnValue( Date.class, "max_last_execution_time" ),
                                                      row.getColumnValue( Long.class, "max_creation_execution_diff_time" ),
                                                      row.getColumnValue( Long.class, "max_creation_now_diff_time" ),
                                                      row.getColumnValue( Long.class, "max_execution_now_diff_time" ),
                                                      row.getColumnValue( Long.class, "num_executions" ) );
    }
  }
}
