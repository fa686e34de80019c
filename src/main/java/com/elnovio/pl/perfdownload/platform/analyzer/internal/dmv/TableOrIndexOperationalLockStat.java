/*
 * Represents one table or index row of lock statistics. It passes identifiers and the eleven lock
 * counters to the base lock stat and adds an index name, defaulting to "<Base Table>". The lock
 * header sums these rows into table totals.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal.dmv;

public class TableOrIndexOperationalLockStat extends ObjectOperationalLockStat
  {
    private final String _indexName;

    /**
     * Callers must follow this parameter order, which differs from the base constructor's. The
     * super call passes name and id first, then the other identifiers, then the counters in the
     * order received.
     */
    public TableOrIndexOperationalLockStat( String name, String indexName, Integer indexID, String keyColumnString, Integer id, Integer partitionNumber,
                                            Long rowLockCount,
                                            Long rowLockWaitCount,
                                            Long rowLockWaitInMS,
                                            Long pageLockCount,
                                            Long pageLockWaitCount,
                                            Long pageLockWaitInMS,
                                            Long indexLockPromotionAttemptCount,
                                            Long indexLockPromotionCount,
                                            Long pageLatchWaitCount,
                                            Long pageIOLatchWaitCount,
                                            Long pageIOLatchWaitInMS )
    {
      super( name, id, indexID, keyColumnString, partitionNumber,
             rowLockCount,
             rowLockWaitCount,
             rowLockWaitInMS,
             pageLockCount,
             pageLockWaitCount,
             pageLockWaitInMS,
             indexLockPromotionAttemptCount,
             indexLockPromotionCount,
             pageLatchWaitCount,
             pageIOLatchWaitCount,
             pageIOLatchWaitInMS );

      // A null index name becomes "<Base Table>", so getIndexName never returns null.
      _indexName = indexName == null ? "<Base Table>" : indexName;
    }

    @Override
    public String getTableName()
    {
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
      // Shows the key column string when present and otherwise the index name, which may be the
      // "<Base Table>" label.
      return _keyColumnString == null ? getIndexName() : _keyColumnString;
    }
  }
