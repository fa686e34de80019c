/*
 * Accumulates lock and latch wait totals for one database: page lock, row lock and page IO latch
 * wait counts with their waits in milliseconds, plus an object count. A zero-filled instance from
 * getEmptyLockStats serves as the running total. aggregate adds another instance's counters into
 * it field by field, so the receiver changes and the argument is only read.
 */
package com.elnovio.pl.system.database.dmv;

import java.math.BigDecimal;

public class DMVAggregatedLockStats {

  private String _dbName;
  private Long _numObjects;
  private Long _pageLockWaitCount;
  private Long _pageLockWaitInMS;
  private Long _rowLockWaitCount;
  private Long _rowLockWaitInMS;
  private Long _pageIOLatchWaitCount;
  private Long _pageIOLatchWaitInMS;

  private static final BigDecimal DECIMAL_100 = new BigDecimal(100);

  public DMVAggregatedLockStats(String dbName,
                                Long numObjects,
                                Long pageLockWaitCount,
                                Long pageLockWaitInMS,
                                Long rowLockWaitCount,
                                Long rowLockWaitInMS,
                                Long pageIOLatchWaitCount,
                                Long pageIOLatchWaitInMS) {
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
   * Every counter starts at 0L rather than null, so the += steps in aggregate have a value to
   * unbox on the first call.
   */
  public static DMVAggregatedLockStats getEmptyLockStats(String dbName) {
    return new DMVAggregatedLockStats(dbName,0L,0L, 0L, 0L, 0L, 0L, 0L);
  }

  /**
   * Only the counters are summed; the argument's database name is neither compared nor copied, so
   * the total keeps its own name. All fields are Long, so a null on either side throws
   * NullPointerException when unboxed. Example: 3 objects with 40 ms of row lock wait, plus 2
   * objects with 15 ms, leaves 5 objects and 55 ms.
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


}
