/*
 * IO counters for a single table or index partition, filled once from the constructor. It adds a
 * display name for the index, using "<Base Table>" when no index name is given. It can also append
 * the key column string to that name.
 */
package com.elnovio.pl.system.database.dmv;

public class TableOrIndexOperationalIOStat extends ObjectOperationalIOStat {
    public TableOrIndexOperationalIOStat(
              String name
            , String indexName
            , Integer indexID
            , Integer partitionNumber
            , Integer id
            , String keyColumnString
            , DMVObjectUsage dmvObjectUsage
            , Long leafInsertCount
            , Long leafDeleteCount
            , Long leafUpdateCount
            , Long leafGhostCount
            , Long nonleafInsertCount
            , Long nonleafDeleteCount
            , Long nonleafUpdateCount
            , Long leafAllocationCount
            , Long nonleafAllocationCount
            , Long leafPageMergeCount
            , Long nonleafPageMergeCount
            , Long rangeScanCount
            , Long singletonLookupCount
            , Long forwardedFetchCount
            , Long lobFetchInPages
            , Long lobFetchInBytes
            , Long lobOrphanCreateCount
            , Long lobOrphanInsertCount
            , Long rowOverflowFetchInPages
            , Long rowOverflowFetchInBytes
            , Long columnValuePushOffRowCount
            , Long columnValuePullInRowCount) {
        // The base takes id, partition number and index ID in that order, which differs from the
        // order of this constructor's parameters.
        super(name
                , id
                , partitionNumber
                , indexID
                , keyColumnString
                , dmvObjectUsage
                , leafInsertCount
                , leafDeleteCount
                , leafUpdateCount
                , leafGhostCount
                , nonleafInsertCount
                , nonleafDeleteCount
                , nonleafUpdateCount
                , leafAllocationCount
                , nonleafAllocationCount
                , leafPageMergeCount
                , nonleafPageMergeCount
                , rangeScanCount
                , singletonLookupCount
                , forwardedFetchCount
                , lobFetchInPages
                , lobFetchInBytes
                , lobOrphanCreateCount
                , lobOrphanInsertCount
                , rowOverflowFetchInPages
                , rowOverflowFetchInBytes
                , columnValuePushOffRowCount
                , columnValuePullInRowCount);
        // Only a null index name becomes "<Base Table>". Any other name, even an empty one, is
        // kept as given.
        this._indexName = indexName == null ? "<Base Table>" : indexName;
    }

    public String getTableName() {
          return this._name;
    }

    public Integer getTableID()
    {
      return this._id;
    }

    public String getIndexName()
    {
      return this._indexName;
    }

    /**
     * Appends the key column string with no separator, so index "IX1" and key text "(A, B)" give
     * "IX1(A, B)". With null key text, only the index name is returned.
     */
    public String getIndexNameAndKeyColumnString()
    {
      return (_keyColumnString == null ? getIndexName() : getIndexName() + _keyColumnString);
    }
    
    private final String _indexName;
}
