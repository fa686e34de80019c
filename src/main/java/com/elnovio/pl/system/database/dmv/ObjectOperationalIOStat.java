package com.elnovio.pl.system.database.dmv;

import java.util.Date;

/**
 * Operational I/O counters for one object, partition and index. The counters can be replaced only
 * from within this package.
 */
public abstract class ObjectOperationalIOStat extends BaseOperationalStat {

  private Long _leafInsertCount; // Number of leaf-level inserts since the last time SQL Server was restarted.
  private Long _leafDeleteCount; // Cumulative count of leaf-level deletes from the index or table.
  private Long _leafUpdateCount; // Number of updates at the leaf level of the index or table (includes HOBT).
  private Long _leafGhostCount; // count of leaf-level ghost records awaiting removal by the ghost cleanup task. Ghost records are not re-used until the ghost records are cleaned.
  private Long _nonleafInsertCount;  // Cumulative count of nonleaf inserts.
  private Long _nonleafDeleteCount;  // Cumulative count of nonleaf deletions.
  private Long _nonleafUpdateCount;  // Cumulative count of nonleaf updates.
  private Long _leafAllocationCount; // Cumulative count of leaf-level page allocations in an index or a heap.
  private Long _nonleafAllocationCount; // Cumulative count of nonleaf-page (index nonleaf-page) or text page allocations. Nonleaf-page allocations occur anytime the nonleaf portion of an index expands.
  private Long _leafPageMergeCount;  // Cumulative count of leaf-level page merges.
  private Long _nonleafPageMergeCount; // Cumulative count of nonleaf-page merges.
  private Long _rangeScanCount; // Cumulative count of range or table scans started.
  private Long _singletonLookupCount; // Cumulative count of single row retrievals from an index or a heap.
  private Long _forwardedFetchCount; // Count of row version records that have moved (or have a forwarding pointer to them that also might have moved).
  private Long _lobFetchInPages; // The count of LOB pages retrieved from the LOB_DATA allocation unit.
  private Long _lobFetchInBytes; // The total amount of LOB data retrieved from the LOB_DATA allocation unit.
  private Long _lobOrphanCreateCount;  // The count of orphaned LOB objects that were created. This counter is incremented by a failed LOB update operation, ROLLBACK operations, update operations that change more than one LOB value, and deleted operations.
  private Long _lobOrphanInsertCount;  // The count of LOB objects orphaned by an INSERT operation.
  private Long _rowOverflowFetchInPages;  // The count of row-overflow pages retrieved from the ROW_OVERFLOW_DATA allocation unit.
  private Long _rowOverflowFetchInBytes;    // The total amount of row-overflow data stored in the ROW_OVERFLOW_DATA allocation unit that is retrieved.
  private Long _columnValuePushOffRowCount;  // The count of column values that were pushed off the row, and pushed into the ROW_OVERFLOW_DATA allocation unit.
  private Long _columnValuePullInRowCount;   // The count of column values that were pulled in row from the ROW_OVERFLOW_DATA allocation unit.

  /**
   * May be null, in which case getStatsDate returns null.
   */
  private final DMVObjectUsage _dmvObjectUsage;

  /**
   * The 22 counters are positional Long arguments of the same type, so swapping two of them
   * compiles without error. Callers must keep this exact order.
   */
  ObjectOperationalIOStat( String name, Integer id, Integer partitionNumber, Integer indexID, String keyColumnString, DMVObjectUsage dmvObjectUsage,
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
                           Long columnValuePullInRowCount ) {

    super( name, id, partitionNumber, indexID, keyColumnString );
    _dmvObjectUsage = dmvObjectUsage;
    _leafInsertCount = leafInsertCount;
    _leafDeleteCount = leafDeleteCount;
    _leafUpdateCount = leafUpdateCount;
    _leafGhostCount = leafGhostCount;
    _nonleafInsertCount = nonleafInsertCount;
    _nonleafDeleteCount = nonleafDeleteCount;
    _nonleafUpdateCount = nonleafUpdateCount;
    _leafAllocationCount = leafAllocationCount;
    _nonleafAllocationCount = nonleafAllocationCount;
    _leafPageMergeCount = leafPageMergeCount;
    _nonleafPageMergeCount = nonleafPageMergeCount;
    _rangeScanCount = rangeScanCount;
    _singletonLookupCount = singletonLookupCount;
    _forwardedFetchCount = forwardedFetchCount;
    _lobFetchInPages = lobFetchInPages;
    _lobFetchInBytes = lobFetchInBytes;
    _lobOrphanCreateCount = lobOrphanCreateCount;
    _lobOrphanInsertCount = lobOrphanInsertCount;
    _rowOverflowFetchInPages = rowOverflowFetchInPages;
    _rowOverflowFetchInBytes = rowOverflowFetchInBytes;
    _columnValuePushOffRowCount = columnValuePushOffRowCount;
    _columnValuePullInRowCount = columnValuePullInRowCount;
  }

  /**
   * Each Long is unboxed for the comparison with 0, so every counter must be non-null or a
   * NullPointerException is thrown. Any nonzero value, negative included, makes this return true.
   */
  public boolean hasNonZeroValue() {
    return
    _leafInsertCount != 0 || _leafDeleteCount != 0 || _leafUpdateCount != 0 ||
    _leafGhostCount != 0 || _nonleafInsertCount != 0 || _nonleafDeleteCount != 0 ||
    _nonleafUpdateCount != 0 ||  _leafAllocationCount != 0 || _nonleafAllocationCount != 0 ||
    _leafPageMergeCount != 0 || _nonleafPageMergeCount != 0 || _rangeScanCount != 0 ||
    _singletonLookupCount != 0 || _forwardedFetchCount != 0 || _lobFetchInPages != 0 ||
    _lobFetchInBytes != 0 || _lobOrphanCreateCount != 0 ||
    _lobOrphanInsertCount != 0 || _rowOverflowFetchInPages != 0 ||
    _rowOverflowFetchInBytes != 0 || _columnValuePushOffRowCount != 0 ||
    _columnValuePullInRowCount != 0;
  }

  public Date getStatsDate() {
    return (_dmvObjectUsage!= null) ? _dmvObjectUsage.getStatsDate() : null;
  }

  /**
   * Getters return the boxed value as stored, which may be null.
   */
  public Long getLeafInsertCount() {
    return _leafInsertCount;
  }

  public Long getLeafDeleteCount() {
    return _leafDeleteCount;
  }

  public Long getLeafUpdateCount() {
    return _leafUpdateCount;
  }

  public Long getLeafGhostCount() {
    return _leafGhostCount;
  }

  public Long getNonleafInsertCount() {
    return _nonleafInsertCount;
  }

  public Long getNonleafDeleteCount() {
    return _nonleafDeleteCount;
  }

  public Long getNonleafUpdateCount() {
    return _nonleafUpdateCount;
  }

  public Long getLeafAllocationCount() {
    return _leafAllocationCount;
  }

  public Long getNonleafAllocationCount() {
    return _nonleafAllocationCount;
  }

  public Long getLeafPageMergeCount() {
    return _leafPageMergeCount;
  }

  public Long getNonleafPageMergeCount() {
    return _nonleafPageMergeCount;
  }

  public Long getRangeScanCount() {
    return _rangeScanCount;
  }

  public Long getSingletonLookupCount() {
    return _singletonLookupCount;
  }

  public Long getForwardedFetchCount() {
    return _forwardedFetchCount;
  }

  public Long getLobFetchInPages() {
    return _lobFetchInPages;
  }

  public Long getLobFetchInBytes() {
    return _lobFetchInBytes;
  }

  public Long getLobOrphanCreateCount() {
    return _lobOrphanCreateCount;
  }

  public Long getLobOrphanInsertCount() {
    return _lobOrphanInsertCount;
  }

  public Long getRowOverflowFetchInPages() {
    return _rowOverflowFetchInPages;
  }

  public Long getRowOverflowFetchInBytes() {
    return _rowOverflowFetchInBytes;
  }

  public Long getColumnValuePushOffRowCount() {
    return _columnValuePushOffRowCount;
  }

  public Long getColumnValuePullInRowCount() {
    return _columnValuePullInRowCount;
  }

  /**
   * Setters are package-private, so code outside this package sees the counters as read-only. A
   * null passed here makes hasNonZeroValue throw.
   */
  void setLeafInsertCount(Long leafInsertCount) {
    _leafInsertCount = leafInsertCount;
  }

  void setLeafDeleteCount(Long leafDeleteCount) {
    _leafDeleteCount = leafDeleteCount;
  }

  void setLeafUpdateCount(Long leafUpdateCount) {
    _leafUpdateCount = leafUpdateCount;
  }

  void setLeafGhostCount(Long leafGhostCount) {
    _leafGhostCount = leafGhostCount;
  }

  void setNonleafInsertCount(Long nonleafInsertCount) {
    _nonleafInsertCount = nonleafInsertCount;
  }

  void setNonleafDeleteCount(Long nonleafDeleteCount) {
    _nonleafDeleteCount = nonleafDeleteCount;
  }

  void setNonleafUpdateCount(Long nonleafUpdateCount) {
    _nonleafUpdateCount = nonleafUpdateCount;
  }

  void setLeafAllocationCount(Long leafAllocationCount) {
    _leafAllocationCount = leafAllocationCount;
  }

  void setNonleafAllocationCount(Long nonleafAllocationCount) {
    _nonleafAllocationCount = nonleafAllocationCount;
  }

  void setLeafPageMergeCount(Long leafPageMergeCount) {
    _leafPageMergeCount = leafPageMergeCount;
  }

  void setNonleafPageMergeCount(Long nonleafPageMergeCount) {
    _nonleafPageMergeCount = nonleafPageMergeCount;
  }

  void setRangeScanCount(Long rangeScanCount) {
    _rangeScanCount = rangeScanCount;
  }

  void setSingletonLookupCount(Long singletonLookupCount) {
    _singletonLookupCount = singletonLookupCount;
  }

  void setForwardedFetchCount(Long forwardedFetchCount) {
    _forwardedFetchCount = forwardedFetchCount;
  }

  void setLobFetchInPages(Long lobFetchInPages) {
    _lobFetchInPages = lobFetchInPages;
  }

  void setLobFetchInBytes(Long lobFetchInBytes) {
    _lobFetchInBytes = lobFetchInBytes;
  }

  void setLobOrphanCreateCount(Long lobOrphanCreateCount) {
    _lobOrphanCreateCount = lobOrphanCreateCount;
  }

  void setLobOrphanInsertCount(Long lobOrphanInsertCount) {
    _lobOrphanInsertCount = lobOrphanInsertCount;
  }

  void setRowOverflowFetchInPages(Long rowOverflowFetchInPages) {
    _rowOverflowFetchInPages = rowOverflowFetchInPages;
  }

  void setRowOverflowFetchInBytes(Long rowOverflowFetchInBytes) {
    _rowOverflowFetchInBytes = rowOverflowFetchInBytes;
  }

  void setColumnValuePushOffRowCount(Long columnValuePushOffRowCount) {
    _columnValuePushOffRowCount = columnValuePushOffRowCount;
  }

  void setColumnValuePullInRowCount(Long columnValuePullInRowCount) {
    _columnValuePullInRowCount = columnValuePullInRowCount;
  }
}
