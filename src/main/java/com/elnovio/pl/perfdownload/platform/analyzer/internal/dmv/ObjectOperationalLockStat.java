/*
 * Holds the eleven lock, latch and wait counters of one object's operational statistics on top of
 * the identity data kept by BaseOperationalStat. Values come in through the constructor. The
 * package-private setters let subclasses in this package change them later, which the table header
 * classes use to build totals. hasNonZeroValue lets callers skip rows whose counters are all zero.
 * Getters return the boxed values as they are currently stored.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal.dmv;

public abstract class ObjectOperationalLockStat extends BaseOperationalStat
  {
    /**
     * Counters are boxed Longs and may be null if a caller passes null. Both hasNonZeroValue and
     * the header summing unbox them.
     */
    private Long _rowLockCount;
    private Long _rowLockWaitCount;
    private Long _rowLockWaitInMS;
    private Long _pageLockCount;
    private Long _pageLockWaitCount;
    private Long _pageLockWaitInMS;
    private Long _indexLockPromotionAttemptCount;
    private Long _indexLockPromotionCount;
    private Long _pageLatchWaitCount;
    private Long _pageIOLatchWaitCount;
    private Long _pageIOLatchWaitInMS;

    /**
     * Package-private, so only classes in this package can create subclasses. Callers must follow
     * this parameter order, with partitionNumber before keyColumnString and indexID last of the
     * identity group, because it differs from the order the super call uses.
     */
    ObjectOperationalLockStat( String name,
                               Integer id,
                               Integer partitionNumber,
                               String keyColumnString,
                               Integer indexID,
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
      // The identity values go to the base class in the order name, id, indexID, partitionNumber,
      // keyColumnString.
      super(name, id, indexID, partitionNumber, keyColumnString);
      _rowLockCount = rowLockCount;
      _rowLockWaitCount = rowLockWaitCount;
      _rowLockWaitInMS = rowLockWaitInMS;
      _pageLockCount = pageLockCount;
      _pageLockWaitCount = pageLockWaitCount;
      _pageLockWaitInMS = pageLockWaitInMS;
      _indexLockPromotionAttemptCount = indexLockPromotionAttemptCount;
      _indexLockPromotionCount = indexLockPromotionCount;
      _pageLatchWaitCount = pageLatchWaitCount;
      _pageIOLatchWaitCount = pageIOLatchWaitCount;
      _pageIOLatchWaitInMS = pageIOLatchWaitInMS;
    }

    /**
     * Short-circuits left to right and returns true at the first counter that differs from zero.
     * For example, all zeros except a page IO latch wait of 3 ms gives true. Each field reached is
     * unboxed, so a null counter that gets evaluated throws NullPointerException.
     */
    public boolean hasNonZeroValue()
    {
      return _rowLockCount != 0 ||
             _rowLockWaitCount != 0 ||
             _rowLockWaitInMS != 0 ||
             _pageLockCount != 0 ||
             _pageLockWaitCount != 0 ||
             _pageLockWaitInMS != 0 ||
             _indexLockPromotionAttemptCount != 0 ||
             _indexLockPromotionCount != 0 ||
             _pageLatchWaitCount != 0 ||
             _pageIOLatchWaitCount != 0 ||
             _pageIOLatchWaitInMS != 0;
    }

    /**
     * Returns the stored value, which in a header subclass is the running total of all children
     * added so far.
     */
    public Long getRowLockCount()
    {
      return _rowLockCount;
    }

    public Long getRowLockWaitCount()
    {
      return _rowLockWaitCount;
    }

    public Long getRowLockWaitInMS()
    {
      return _rowLockWaitInMS;
    }

    public Long getPageLockCount()
    {
      return _pageLockCount;
    }

    public Long getPageLockWaitCount()
    {
      return _pageLockWaitCount;
    }

    public Long getPageLockWaitInMS()
    {
      return _pageLockWaitInMS;
    }

    public Long getIndexLockPromotionAttemptCount()
    {
      return _indexLockPromotionAttemptCount;
    }

    public Long getIndexLockPromotionCount()
    {
      return _indexLockPromotionCount;
    }

    public Long getPageLatchWaitCount()
    {
      return _pageLatchWaitCount;
    }

    public Long getPageIOLatchWaitCount()
    {
      return _pageIOLatchWaitCount;
    }

    public Long getPageIOLatchWaitInMS()
    {
      return _pageIOLatchWaitInMS;
    }

    /**
     * Setters are package-private and do no validation. The header classes use them to write back
     * summed totals.
     */
    void setRowLockCount( Long rowLockCount )
    {
      _rowLockCount = rowLockCount;
    }

    void setRowLockWaitCount( Long rowLockWaitCount )
    {
      _rowLockWaitCount = rowLockWaitCount;
    }

    void setRowLockWaitInMS( Long rowLockWaitInMS )
    {
      _rowLockWaitInMS = rowLockWaitInMS;
    }

    void setPageLockCount( Long pageLockCount )
    {
      _pageLockCount = pageLockCount;
    }

    void setPageLockWaitCount( Long pageLockWaitCount )
    {
      _pageLockWaitCount = pageLockWaitCount;
    }

    void setPageLockWaitInMS( Long pageLockWaitInMS )
    {
      _pageLockWaitInMS = pageLockWaitInMS;
    }

    void setIndexLockPromotionAttemptCount( Long indexLockPromotionAttemptCount )
    {
      _indexLockPromotionAttemptCount = indexLockPromotionAttemptCount;
    }

    void setIndexLockPromotionCount( Long indexLockPromotionCount )
    {
      _indexLockPromotionCount = indexLockPromotionCount;
    }

    void setPageLatchWaitCount( Long pageLatchWaitCount )
    {
      _pageLatchWaitCount = pageLatchWaitCount;
    }

    void setPageIOLatchWaitCount( Long pageIOLatchWaitCount )
    {
      _pageIOLatchWaitCount = pageIOLatchWaitCount;
    }

    void setPageIOLatchWaitInMS( Long pageIOLatchWaitInMS )
    {
      _pageIOLatchWaitInMS = pageIOLatchWaitInMS;
    }
  }
