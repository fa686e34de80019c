/*
 * Builds a per-table totals row for lock statistics. It starts with all lock counters at zero and
 * sums every table or index lock stat handed to addTableOrIndexLockStat, while keeping each child
 * in an insertion-ordered list. It reports its own name as the table name and "Totals" as the
 * index name.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal.dmv;

import java.util.ArrayList;
import java.util.List;

public class TableOperationalLockStatsHeader extends ObjectOperationalLockStat
  {
    private final List<TableOrIndexOperationalLockStat> _tableAndTableOrIndexLockStats;

    public TableOperationalLockStatsHeader( String name, Integer tableId, Integer partitionNumber )
    {
      // Uses a null key column string, an index ID of 0 and all eleven lock counters at zero
      // before any child is added.
      super( name, tableId, partitionNumber, null, 0, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L );
      _tableAndTableOrIndexLockStats = new ArrayList<TableOrIndexOperationalLockStat>();
    }

    @Override
    public String getTableName()
    {
      return getName();
    }

    @Override
    public String getIndexName()
    {
      // This fixed label identifies the aggregate row. It is also returned for the
      // index-and-key-column text.
      return "Totals";
    }

    @Override
    public String getIndexNameAndKeyColumnString()
    {
      return getIndexName();
    }

    @Override
    public Integer getTableID()
    {
      return getID();
    }

    @Override
    public String getName()
    {
      return _name;
    }

    Integer getID()
    {
      return _id;
    }

    /**
     * Sums every lock, latch and wait counter of the child into this header, then appends the
     * child. For example, row lock waits of 120 ms and 30 ms from two children total 150. A null
     * child counter throws on unboxing, and adding a child twice counts it twice.
     */
    public void addTableOrIndexLockStat( TableOrIndexOperationalLockStat tableOrIndexLockStat )
    {
      setRowLockCount( getRowLockCount() + tableOrIndexLockStat.getRowLockCount() );
      setRowLockWaitCount( getRowLockWaitCount() + tableOrIndexLockStat.getRowLockWaitCount() );

      setRowLockWaitInMS( getRowLockWaitInMS() + tableOrIndexLockStat.getRowLockWaitInMS() );

      setPageLockCount( getPageLockCount() + tableOrIndexLockStat.getPageLockCount() );
      setPageLockWaitCount( getPageLockWaitCount() + tableOrIndexLockStat.getPageLockWaitCount() );

      setPageLockWaitInMS( getPageLockWaitInMS() + tableOrIndexLockStat.getPageLockWaitInMS() );

      setIndexLockPromotionAttemptCount( getIndexLockPromotionAttemptCount() + tableOrIndexLockStat.getIndexLockPromotionAttemptCount() );
      setIndexLockPromotionCount( getIndexLockPromotionCount() + tableOrIndexLockStat.getIndexLockPromotionCount() );

      setPageLatchWaitCount( getPageLatchWaitCount() + tableOrIndexLockStat.getPageLatchWaitCount() );

      setPageIOLatchWaitCount( getPageIOLatchWaitCount() + tableOrIndexLockStat.getPageIOLatchWaitCount() );

      setPageIOLatchWaitInMS( getPageIOLatchWaitInMS() + tableOrIndexLockStat.getPageIOLatchWaitInMS() );

      _tableAndTableOrIndexLockStats.add( tableOrIndexLockStat );
    }

    /**
     * Returns the list itself, so anything added to it directly is not reflected in the totals.
     */
    public List<TableOrIndexOperationalLockStat> getTableAndIndexLockStats()
    {
      return _tableAndTableOrIndexLockStats;
    }
  }
