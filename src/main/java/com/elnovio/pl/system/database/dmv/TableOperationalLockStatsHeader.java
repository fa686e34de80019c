/*
 * Per-table "Totals" row for lock statistics. It starts with all eleven counters at zero. Each
 * added index or base-table row has its counters summed in and is kept in a list, in arrival
 * order.
 */
package com.elnovio.pl.system.database.dmv;

import java.util.ArrayList;
import java.util.List;

public class TableOperationalLockStatsHeader extends ObjectOperationalLockStat {
	public TableOperationalLockStatsHeader(
			  String name
			, Integer tableId
			, Integer partitionNumber
	) {
		// Passes a null key column string, index ID 0 and eleven zero counters, so the totals
		// start from zero.
		super(
				  name
				, tableId
				, partitionNumber
				, null
				, 0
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
		);
	}

	public String getTableName() {
		return getName();
	}

    public String getIndexName()
    {
      return "Totals";
    }
    
    public String getIndexNameAndKeyColumnString()
    {
      return getIndexName();
    }

	public Integer getTableID() {
		return getID();
	}

	public String getName() {
		return this._name;
	}

	Integer getID() {
		return this._id;
	}

	/**
	 * Sums each of the eleven counters through the setters, so row lock waits of 3 and 4 give 7,
	 * and then keeps the row. The added row's counters must be non-null for the unboxing addition.
	 */
	public void addTableOrIndexLockStat(TableOrIndexOperationalLockStat tableOrTableOrIndexLockStat) {
		setRowLockCount(getRowLockCount() + tableOrTableOrIndexLockStat.getRowLockCount());
		setRowLockWaitCount(getRowLockWaitCount() + tableOrTableOrIndexLockStat.getRowLockWaitCount());
		setRowLockWaitInMS(getRowLockWaitInMS() + tableOrTableOrIndexLockStat.getRowLockWaitInMS());
		setPageLockCount(getPageLockCount() + tableOrTableOrIndexLockStat.getPageLockCount());
		setPageLockWaitCount(getPageLockWaitCount() + tableOrTableOrIndexLockStat.getPageLockWaitCount());
		setPageLockWaitInMS(getPageLockWaitInMS() + tableOrTableOrIndexLockStat.getPageLockWaitInMS());
		setIndexLockPromotionAttemptCount(getIndexLockPromotionAttemptCount() + tableOrTableOrIndexLockStat.getIndexLockPromotionAttemptCount());
		setIndexLockPromotionCount(getIndexLockPromotionCount() + tableOrTableOrIndexLockStat.getIndexLockPromotionCount());
		setPageLatchWaitCount(getPageLatchWaitCount() + tableOrTableOrIndexLockStat.getPageLatchWaitCount());
		setPageIOLatchWaitCount(getPageIOLatchWaitCount() + tableOrTableOrIndexLockStat.getPageIOLatchWaitCount());
		setPageIOLatchWaitInMS(getPageIOLatchWaitInMS() + tableOrTableOrIndexLockStat.getPageIOLatchWaitInMS());
		this._tableAndTableOrIndexLockStats.add(tableOrTableOrIndexLockStat);
	}

	/**
	 * Returns the live list of added rows. Changing it does not change the totals.
	 */
	public List<TableOrIndexOperationalLockStat> getTableAndIndexLockStats()
	{
		return this._tableAndTableOrIndexLockStats;
	}

	private final List<TableOrIndexOperationalLockStat> _tableAndTableOrIndexLockStats = new ArrayList<TableOrIndexOperationalLockStat>();
}
