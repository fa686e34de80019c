/*
 * Holds the eleven lock, latch and lock-promotion counters for one object partition, on top of the
 * identity data kept by BaseOperationalStat. Subclasses either fill the counters once from their
 * constructor arguments, or start them at zero and grow them through the package-private setters.
 * The table header sums its per-index rows the second way. Reads go through the public getters,
 * and hasNonZeroValue reports whether any counter has moved at all.
 */
package com.elnovio.pl.system.database.dmv;

public abstract class ObjectOperationalLockStat extends BaseOperationalStat {

    /**
     * The constructor is package-private, so only subclasses in this package can call it.
     */
    ObjectOperationalLockStat(
              String name
            , Integer id
            , Integer partitionNumber
            , String keyColumnString
            , Integer indexID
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
            , Long pageIOLatchWaitInMS) {

        // The base constructor receives indexID before partitionNumber, which is the reverse of
        // the order of this constructor's parameters.
        super(name, id, indexID, partitionNumber, keyColumnString);
        this._rowLockCount = rowLockCount;
        this._rowLockWaitCount = rowLockWaitCount;
        this._rowLockWaitInMS = rowLockWaitInMS;
        this._pageLockCount = pageLockCount;
        this._pageLockWaitCount = pageLockWaitCount;
        this._pageLockWaitInMS = pageLockWaitInMS;
        this._indexLockPromotionAttemptCount = indexLockPromotionAttemptCount;
        this._indexLockPromotionCount = indexLockPromotionCount;
        this._pageLatchWaitCount = pageLatchWaitCount;
        this._pageIOLatchWaitCount = pageIOLatchWaitCount;
        this._pageIOLatchWaitInMS = pageIOLatchWaitInMS;
    }

    /**
     * Any one of the eleven counters being non-zero makes this true, and an all-zero row gives
     * false. Each comparison unboxes a Long against the int 0, so every counter must be non-null
     * when this is called.
     */
    public boolean hasNonZeroValue() {
        return this._rowLockCount != 0
                || this._rowLockWaitCount != 0
                || this._rowLockWaitInMS != 0
                || this._pageLockCount != 0
                || this._pageLockWaitCount != 0
                || this._pageLockWaitInMS != 0
                || this._indexLockPromotionAttemptCount != 0
                || this._indexLockPromotionCount != 0
                || this._pageLatchWaitCount != 0
                || this._pageIOLatchWaitCount != 0
                || this._pageIOLatchWaitInMS != 0;
    }

    /**
     * The getters return the boxed values exactly as stored, with no defaulting of null to zero.
     */
    public Long getRowLockCount() {
        return _rowLockCount;
    }
    public Long getRowLockWaitCount() {
        return _rowLockWaitCount;
    }
    public Long getRowLockWaitInMS() {
        return _rowLockWaitInMS;
    }
    public Long getPageLockCount() {
        return _pageLockCount;
    }
    public Long getPageLockWaitCount() {
        return _pageLockWaitCount;
    }
    public Long getPageLockWaitInMS() {
        return _pageLockWaitInMS;
    }
    public Long getIndexLockPromotionAttemptCount() {
        return _indexLockPromotionAttemptCount;
    }
    public Long getIndexLockPromotionCount() {
        return _indexLockPromotionCount;
    }
    public Long getPageLatchWaitCount() {
        return _pageLatchWaitCount;
    }
    public Long getPageIOLatchWaitCount() {
        return _pageIOLatchWaitCount;
    }
    public Long getPageIOLatchWaitInMS() {
        return _pageIOLatchWaitInMS;
    }

    /**
     * The setters are package-private, so counters can change after construction only from inside
     * this package, as the header's summing method does.
     */
    void setRowLockCount(Long rowLockCount) {
        this._rowLockCount = rowLockCount;
    }

    void setRowLockWaitCount(Long rowLockWaitCount) {
        this._rowLockWaitCount = rowLockWaitCount;
    }

    void setRowLockWaitInMS(Long rowLockWaitInMS) {
        this._rowLockWaitInMS = rowLockWaitInMS;
    }

    void setPageLockCount(Long pageLockCount) {
        this._pageLockCount = pageLockCount;
    }

    void setPageLockWaitCount(Long pageLockWaitCount) {
        this._pageLockWaitCount = pageLockWaitCount;
    }

    void setPageLockWaitInMS(Long pageLockWaitInMS) {
        this._pageLockWaitInMS = pageLockWaitInMS;
    }

    void setIndexLockPromotionAttemptCount(Long indexLockPromotionAttemptCount) {
        this._indexLockPromotionAttemptCount = indexLockPromotionAttemptCount;
    }

    void setIndexLockPromotionCount(Long indexLockPromotionCount) {
        this._indexLockPromotionCount = indexLockPromotionCount;
    }

    void setPageLatchWaitCount(Long pageLatchWaitCount) {
        this._pageLatchWaitCount = pageLatchWaitCount;
    }

    void setPageIOLatchWaitCount(Long pageIOLatchWaitCount) {
        this._pageIOLatchWaitCount = pageIOLatchWaitCount;
    }

    void setPageIOLatchWaitInMS(Long pageIOLatchWaitInMS) {
        this._pageIOLatchWaitInMS = pageIOLatchWaitInMS;
    }

    /**
     * The counters hold whatever the constructor received, null included. Only a header passes 0L
     * for every one of them.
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
}
