/*
 * Builds a per-table "Totals" row for IO statistics. The constructor sets every counter to zero.
 * Each addTableOrIndexIOStat call then adds one index or base-table row's 22 counters into the
 * totals and keeps that row in a list. After all of a table's rows are added, the header holds
 * their sums and the list holds the rows in the order they arrived. In place of a real index, the
 * header reports the fixed index name "Totals".
 */
package com.elnovio.pl.system.database.dmv;

import java.util.ArrayList;
import java.util.List;

public class TableOperationalIOStatsHeader extends ObjectOperationalIOStat {
    public TableOperationalIOStatsHeader(
              String name
            , Integer tableId
            , Integer partitionNumber
    ) {
      // Passes index ID 0, a null key column string and a null object usage, then 22 zero
      // counters, so the sums start from zero.
      super(
              name
            , tableId
            , partitionNumber
            , 0
              , null
              , null
              , 0l
              , 0l
              , 0l
              , 0l
              , 0l
              , 0l
              , 0l
              , 0l
              , 0l
              , 0l
              , 0l
              , 0l
              , 0l
              , 0l
              , 0l
              , 0l
              , 0l
              , 0l
              , 0l
              , 0l
              , 0l
              , 0l);
    }

    public String getTableName() {
          return getName();
    }

    /**
     * Fixed label for the summary row. It has no key columns, so the combined name below is this
     * same text.
     */
    public String getIndexName()
    {
      return "Totals";
    }

    public String getIndexNameAndKeyColumnString()
    {
      return getIndexName();
    }
    
    public Integer getTableID()
    {
      return getID();
    }

    /**
     * Reads the name and ID fields kept by the base class.
     */
    public String getName() {
      return _name;
    }

    Integer getID() {
      return _id;
    }

    /**
     * Each counter is read, increased by the row's value and written back through the
     * package-private setter. For example, range scans of 5 and 7 from two rows give 12. The
     * additions unbox, so the added row's counters must be non-null. Adding the same row twice
     * counts it twice and lists it twice.
     */
    public void addTableOrIndexIOStat(TableOrIndexOperationalIOStat tableOrIndexIOStat) {
        setLeafInsertCount(getLeafInsertCount() + tableOrIndexIOStat.getLeafInsertCount());
        setLeafDeleteCount(getLeafDeleteCount() + tableOrIndexIOStat.getLeafDeleteCount());
        setLeafUpdateCount(getLeafUpdateCount() + tableOrIndexIOStat.getLeafUpdateCount());
        setLeafGhostCount(getLeafGhostCount() + tableOrIndexIOStat.getLeafGhostCount());
        setNonleafInsertCount(getNonleafInsertCount() + tableOrIndexIOStat.getNonleafInsertCount());
        setNonleafDeleteCount(getNonleafDeleteCount() + tableOrIndexIOStat.getNonleafDeleteCount());
        setNonleafUpdateCount(getNonleafUpdateCount() + tableOrIndexIOStat.getNonleafUpdateCount());
        setLeafAllocationCount(getLeafAllocationCount() + tableOrIndexIOStat.getLeafAllocationCount());
        setNonleafAllocationCount(getNonleafAllocationCount() + tableOrIndexIOStat.getNonleafAllocationCount());
        setLeafPageMergeCount(getLeafPageMergeCount() + tableOrIndexIOStat.getLeafPageMergeCount());
        setNonleafPageMergeCount(getNonleafPageMergeCount() + tableOrIndexIOStat.getNonleafPageMergeCount());
        setRangeScanCount(getRangeScanCount() + tableOrIndexIOStat.getRangeScanCount());
        setSingletonLookupCount(getSingletonLookupCount() + tableOrIndexIOStat.getSingletonLookupCount());
        setForwardedFetchCount(getForwardedFetchCount() + tableOrIndexIOStat.getForwardedFetchCount());
        setLobFetchInPages(getLobFetchInPages() + tableOrIndexIOStat.getLobFetchInPages());
        setLobFetchInBytes(getLobFetchInBytes() + tableOrIndexIOStat.getLobFetchInBytes());
        setLobOrphanCreateCount(getLobOrphanCreateCount() + tableOrIndexIOStat.getLobOrphanCreateCount());
        setLobOrphanInsertCount(getLobOrphanInsertCount() + tableOrIndexIOStat.getLobOrphanInsertCount());
        setRowOverflowFetchInPages(getRowOverflowFetchInPages() + tableOrIndexIOStat.getRowOverflowFetchInPages());
        setRowOverflowFetchInBytes(getRowOverflowFetchInBytes() + tableOrIndexIOStat.getRowOverflowFetchInBytes());
        setColumnValuePushOffRowCount(getColumnValuePushOffRowCount() + tableOrIndexIOStat.getColumnValuePushOffRowCount());
        setColumnValuePullInRowCount(getColumnValuePullInRowCount() + tableOrIndexIOStat.getColumnValuePullInRowCount());
        this._tableAndIndexIOStats.add(tableOrIndexIOStat);
    }

    /**
     * Returns the live list, so a caller's changes show here, but they do not alter the totals.
     */
    public List<TableOrIndexOperationalIOStat> getTableAndIndexIOStats()
    {
      return this._tableAndIndexIOStats;
    }
    
    /**
     * Rows added so far, in call order. The sums stay in step with this list only when rows are
     * added through addTableOrIndexIOStat.
     */
    private final List<TableOrIndexOperationalIOStat> _tableAndIndexIOStats = new ArrayList<TableOrIndexOperationalIOStat>();
}
