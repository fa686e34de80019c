/*
 * Builds a per-table totals row for IO operational statistics. The header starts with every
 * counter at zero. Each table or index stat passed to addTableOrIndexIOStat is summed into the
 * header's counters and also kept in an insertion-ordered list. The header reports its own name as
 * the table name and "Totals" as the index name, so it can be shown as the aggregate row above its
 * children.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal.dmv;

import java.util.ArrayList;
import java.util.List;

public class TableOperationalIOStatsHeader extends ObjectOperationalIOStat
  {
    private final List<TableOrIndexOperationalIOStat> _tableAndIndexIOStats;

    public TableOperationalIOStatsHeader( String name, Integer tableId, Integer partitionNumber )
    {
      // Passes an index ID of 0, no key column string and no object usage. Every counter starts at
      // zero, so after the first child is added the totals equal that child's values.
      super( name, tableId, partitionNumber, 0, null, null,
             0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L );
      // Children are kept in the order they were added.
      _tableAndIndexIOStats = new ArrayList<TableOrIndexOperationalIOStat>();
    }

    @Override
    public String getTableName()
    {
      return getName();
    }

    @Override
    public String getIndexName()
    {
      // This fixed label marks the row as the aggregate rather than a real index.
      // getIndexNameAndKeyColumnString returns the same label because the header has no key
      // columns.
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

    /**
     * Reads the inherited _id directly and backs getTableID.
     */
    Integer getID()
    {
      return _id;
    }

    /**
     * Each counter is read, added to the child's value and written back before the child is
     * appended. For example, leaf inserts of 0, then children with 7 and 3, give 10. Child
     * counters are unboxed, so none may be null. Adding the same child twice counts it twice.
     */
    public void addTableOrIndexIOStat( TableOrIndexOperationalIOStat tableOrIndexIOStat )
    {
      setLeafInsertCount( getLeafInsertCount() + tableOrIndexIOStat.getLeafInsertCount() );
      setLeafDeleteCount( getLeafDeleteCount() + tableOrIndexIOStat.getLeafDeleteCount() );
      setLeafUpdateCount( getLeafUpdateCount() + tableOrIndexIOStat.getLeafUpdateCount() );
      setLeafGhostCount( getLeafGhostCount() + tableOrIndexIOStat.getLeafGhostCount() );
      setNonleafInsertCount( getNonleafInsertCount() + tableOrIndexIOStat.getNonleafInsertCount() );
      setNonleafDeleteCount( getNonleafDeleteCount() + tableOrIndexIOStat.getNonleafDeleteCount() );
      setNonleafUpdateCount( getNonleafUpdateCount() + tableOrIndexIOStat.getNonleafUpdateCount() );
      setLeafAllocationCount( getLeafAllocationCount() + tableOrIndexIOStat.getLeafAllocationCount() );
      setNonleafAllocationCount( getNonleafAllocationCount() + tableOrIndexIOStat.getNonleafAllocationCount() );
      setLeafPageMergeCount( getLeafPageMergeCount() + tableOrIndexIOStat.getLeafPageMergeCount() );
      setNonleafPageMergeCount( getNonleafPageMergeCount() + tableOrIndexIOStat.getNonleafPageMergeCount() );
      setRangeScanCount( getRangeScanCount() + tableOrIndexIOStat.getRangeScanCount() );
      setSingletonLookupCount( getSingletonLookupCount() + tableOrIndexIOStat.getSingletonLookupCount() );
      setForwardedFetchCount( getForwardedFetchCount() + tableOrIndexIOStat.getForwardedFetchCount() );
      setLobFetchInPages( getLobFetchInPages() + tableOrIndexIOStat.getLobFetchInPages() );
      setLobFetchInBytes( getLobFetchInBytes() + tableOrIndexIOStat.getLobFetchInBytes() );
      setLobOrphanCreateCount( getLobOrphanCreateCount() + tableOrIndexIOStat.getLobOrphanCreateCount() );
      setLobOrphanInsertCount( getLobOrphanInsertCount() + tableOrIndexIOStat.getLobOrphanInsertCount() );
      setRowOverflowFetchInPages( getRowOverflowFetchInPages() + tableOrIndexIOStat.getRowOverflowFetchInPages() );
      setRowOverflowFetchInBytes( getRowOverflowFetchInBytes() + tableOrIndexIOStat.getRowOverflowFetchInBytes() );
      setColumnValuePushOffRowCount( getColumnValuePushOffRowCount() + tableOrIndexIOStat.getColumnValuePushOffRowCount() );
      setColumnValuePullInRowCount( getColumnValuePullInRowCount() + tableOrIndexIOStat.getColumnValuePullInRowCount() );
      _tableAndIndexIOStats.add( tableOrIndexIOStat );
    }

    /**
     * Returns the list itself, not a copy. Items added to it directly are not summed into the
     * header's totals.
     */
    public List<TableOrIndexOperationalIOStat> getTableAndIndexIOStats()
    {
      return _tableAndIndexIOStats;
    }
  }
