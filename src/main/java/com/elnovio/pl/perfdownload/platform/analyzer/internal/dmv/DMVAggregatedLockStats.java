/*
 * Holds per-database lock and latch wait counters. An instance comes either from a result row
 * through the nested instantiator or zeroed for a database name through getEmptyLockStats.
 * aggregate then adds another instance's counters into this one, so a zeroed instance can sum many
 * rows. Only the receiver changes, and its database name is kept without being compared to the
 * argument's.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal.dmv;

import com.elnovio.pl.perfdownload.platform.analyzer.RowData;
import com.elnovio.pl.perfdownload.platform.analyzer.internal.SnapshotData;

public class DMVAggregatedLockStats {

  private String _dbName;
  private Long _numObjects;
  private Long _pageLockWaitCount;
  private Long _pageLockWaitInMS;
  private Long _rowLockWaitCount;
  private Long _rowLockWaitInMS;
  private Long _pageIOLatchWaitCount;
  private Long _pageIOLatchWaitInMS;

  private DMVAggregatedLockStats(String dbName, Long numObjects, Long pageLockWaitCount, Long pageLockWaitInMS, Long rowLockWaitCount, Long rowLockWaitInMS, Long pageIOLatchWaitCount, Long pageIOLatchWaitInMS) {
    _dbName = dbName;
    _numObjects = numObjects;
    _pageLockWaitCount = pageLockWaitCount;
    _pageLockWaitInMS = pageLockWaitInMS;
    _rowLockWaitCount = rowLockWaitCount;
    _rowLockWaitInMS = rowLockWaitInMS;
    _pageIOLatchWaitCount = pageIOLatchWaitCount;
    _pageIOLatchWaitInMS = pageIOLatchWaitInMS;
  }

  /**
   * All seven counters start at 0L, so aggregate can add to them straight away.
   */
  public static DMVAggregatedLockStats getEmptyLockStats(String dbName) {
    return new DMVAggregatedLockStats(dbName, 0L, 0L, 0L, 0L, 0L, 0L, 0L);
  }

  /**
   * Example: starting from zero, adding numObjects 3 with a 40 ms page lock wait and then
   * numObjects 2 with 10 ms leaves 5 objects and 50 ms.
   */
  public void aggregate(DMVAggregatedLockStats lockStats) {
    _numObjects += lockStats.getNumObjects();
    _pageLockWaitCount += lockStats.getPageLockWaitCount();
    _pageLockWaitInMS += lockStats.getPageLockWaitInMS();
    _rowLockWaitCount += lockStats.getRowLockWaitCount();
    _rowLockWaitInMS += lockStats.getRowLockWaitInMS();
    _pageIOLatchWaitCount += lockStats.getPageIOLatchWaitCount();
    _pageIOLatchWaitInMS += lockStats.getPageIOLatchWaitInMS();
  }

  public String getDbName() {
    return _dbName;
  }

  public Long getNumObjects() {
    return _numObjects;
  }

  public Long getPageLockWaitInMS() {
    return _pageLockWaitInMS;
  }

  public Long getRowLockWaitInMS() {
    return _rowLockWaitInMS;
  }

  public Long getPageIOLatchWaitInMS() {
    return _pageIOLatchWaitInMS;
  }

  public Long getPageLockWaitCount() {
    return _pageLockWaitCount;
  }

  public Long getRowLockWaitCount() {
    return _rowLockWaitCount;
  }

  public Long getPageIOLatchWaitCount() {
    return _pageIOLatchWaitCount;
  }

  static final class DMVAggregatedLockStatsInstantiator implements SnapshotData.Instantiator<DMVAggregatedLockStats> {
    @Override
    public DMVAggregatedLockStats reiffy(RowData row) {
      // The count column fills numObjects and page_lock_count fills the page lock wait count; the
      // argument order must match the private constructor.
      return new DMVAggregatedLockStats(row.getColumnValue(String.class, "name"), row.getColumnValue(Long.class, "count"), row.getColumnValue(Long.class, "page_lock_count"), row.getColumnValue(Long.class, "page_lock_wait_in_ms"), row.getColumnValue(Long.class, "row_lock_wait_count"), row.getColumnValue(Long.class, "row_lock_wait_in_ms"), row.getColumnValue(Long.class, "page_io_latch_wait_count"), row.getColumnValue(Long.class, "page_io_latch_wait_in_ms"));
    }
  }
}
