/*
 * Lock counters for one table or index partition, set once from the constructor. When no index
 * name is given, "<Base Table>" is used instead.
 */
package com.elnovio.pl.system.database.dmv;

public class TableOrIndexOperationalLockStat extends ObjectOperationalLockStat {
	public TableOrIndexOperationalLockStat(
			  String name
			, String indexName
			, Integer indexID
			, String keyColumnString
			, Integer id
			, Integer partitionNumber
			, Long rowLockCount
			, Long rowLockWaitCount
			, Long rowLockWaitInMS
			, Long pageLockCount
			, Long pageLockWaitCount
			, Long pageLockWaitInMS
			, Long indexLockPromotionAttemptCount
			, Long indexLockPromotionCount
			, Long pageLatchWaitCount
			, Long pageIOLatchWaitCount
			, Long pageIOLatchWaitInMS
	) {
		// Arguments follow the base constructor's order: id, partition number, key column string,
		// then index ID.
		super(
				  name
				, id
				, partitionNumber
				, keyColumnString
				, indexID
				, rowLockCount
				, rowLockWaitCount
				, rowLockWaitInMS
				, pageLockCount
				, pageLockWaitCount
				, pageLockWaitInMS
				, indexLockPromotionAttemptCount
				, indexLockPromotionCount
				, pageLatchWaitCount
				, pageIOLatchWaitCount
				, pageIOLatchWaitInMS
		);
		this._indexName = indexName == null ? "<Base Table>" : indexName;
	}

	public String getTableName() {
		return this._name;
	}

	public Integer getTableID()
	{
		return this._id;
	}

	public String getIndexName() {
		return this._indexName;
	}

    /**
     * Joins the names as the IO row does. Name and key column text run together, or just the name
     * is returned when the key text is null.
     */
    public String getIndexNameAndKeyColumnString()
    {
      return (_keyColumnString == null ? getIndexName() : getIndexName() + _keyColumnString);
    }
    
	private final String _indexName;
}
