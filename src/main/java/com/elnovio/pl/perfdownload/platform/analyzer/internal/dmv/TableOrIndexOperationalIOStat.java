/*
 * Represents one table or index row of IO operational statistics. It hands all identifiers, the
 * object usage and the counters to the base IO stat and adds an index name. The header class sums
 * these rows into per-table totals and lists them as its children.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal.dmv;

public class TableOrIndexOperationalIOStat extends ObjectOperationalIOStat
  {
    private final String _indexName;

    /**
     * Callers must follow this parameter order, with indexName and indexID before partitionNumber
     * and id, because the super call rearranges the arguments into the base class's order.
     */
    public TableOrIndexOperationalIOStat( String name,
                                          String indexName,
                                          Integer indexID,
                                          Integer partitionNumber,
                                          Integer id,
                                          String keyColumnString,
                                          DMVObjectUsage dmvObjectUsage,
                                          Long leafInsertCount,
                                          Long leafDeleteCount,
                                          Long leafUpdateCount,
                                          Long leafGhostCount,
                                          Long nonleafInsertCount,
                                          Long nonleafDeleteCount,
                                          Long nonleafUpdateCount,
                                          Long leafAllocationCount,
                                          Long nonleafAllocationCount,
                                          Long leafPageMergeCount,
                                          Long nonleafPageMergeCount,
                                          Long rangeScanCount,
                                          Long singletonLookupCount,
                                          Long forwardedFetchCount,
                                          Long lobFetchInPages,
                                          Long lobFetchInBytes,
                                          Long lobOrphanCreateCount,
                                          Long lobOrphanInsertCount,
                                          Long rowOverflowFetchInPages,
                                          Long rowOverflowFetchInBytes,
                                          Long columnValuePushOffRowCount,
                                          Long columnValuePullInRowCount )
    {
      // Sends id, partitionNumber, indexID, keyColumnString and the object usage, followed by the
      // 22 counters in the same sequence they were received.
      super( name,
             id,
             partitionNumber,
             indexID,
             keyColumnString,
             dmvObjectUsage,
             leafInsertCount,
             leafDeleteCount,
             leafUpdateCount,
             leafGhostCount,
             nonleafInsertCount,
             nonleafDeleteCount,
             nonleafUpdateCount,
             leafAllocationCount,
             nonleafAllocationCount,
             leafPageMergeCount,
             nonleafPageMergeCount,
             rangeScanCount,
             singletonLookupCount,
             forwardedFetchCount,
             lobFetchInPages,
             lobFetchInBytes,
             lobOrphanCreateCount,
             lobOrphanInsertCount,
             rowOverflowFetchInPages,
             rowOverflowFetchInBytes,
             columnValuePushOffRowCount,
             columnValuePullInRowCount );

      // A null index name is replaced by the "<Base Table>" label, so getIndexName never returns
      // null.
      _indexName = indexName == null ? "<Base Table>" : indexName;
    }

    @Override
    public String getTableName()
    {
      // Table name and ID come straight from the inherited _name and _id fields.
      return _name;
    }

    @Override
    public Integer getTableID()
    {
      return _id;
    }

    @Override
    public String getIndexName()
    {
      return _indexName;
    }

    @Override
    public String getIndexNameAndKeyColumnString()
    {
      // Prefers the key column string when one is present and otherwise falls back to the index
      // name. For example, with no key columns and a null index name it returns "<Base Table>".
      return _keyColumnString == null ? getIndexName() : _keyColumnString;
    }
  }
