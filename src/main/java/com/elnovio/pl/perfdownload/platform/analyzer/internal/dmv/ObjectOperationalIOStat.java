/*
 * Abstract base for per-object operational I/O statistics of one partition of an index.
 * BaseOperationalStat holds the identifying fields (name, id, partition number, index id,
 * key-column string). This class adds twenty-two boxed counters and an optional link to a
 * DMVObjectUsage, which supplies the statistics date. Counters are set once by the package-private
 * constructor and can be overwritten later through package-private setters, so only code in this
 * package can create or change them. hasNonZeroValue reads the current counter values, so its
 * answer follows any setter calls made before it.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal.dmv;

import java.util.Date;

public abstract class ObjectOperationalIOStat
extends BaseOperationalStat
{
  //----------------------------------------------------------------------------
  // Constructors
  //----------------------------------------------------------------------------

  ObjectOperationalIOStat(
    String name,
    Integer id,
    Integer partitionNumber,
    Integer indexId,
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
    Long columnValuePullInRowCount)
  {
    // The identifying values go to the parent, and this class stores only the counters and the
    // usage link. Because the constructor is package-private, only subclasses and callers in this
    // package can create instances.
    super(name, id, partitionNumber, indexId, keyColumnString);

    // The usage may be null. getStatsDate checks for null, so a stat without a usage has no date
    // rather than throwing.
    _dmvObjectUsage = dmvObjectUsage;
    // Counters are stored as given with no null check. hasNonZeroValue later unboxes each one, so
    // every counter must be non-null by the time it is called.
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

  //----------------------------------------------------------------------------

  //----------------------------------------------------------------------------
  // Methods
  //----------------------------------------------------------------------------

  public boolean hasNonZeroValue() {
    // True as soon as any counter is non-zero. The || chain stops at the first non-zero value:
    // with every counter 0 except rangeScanCount = 3, evaluation stops at rangeScanCount and
    // returns true. Each counter reached must be non-null, or longValue throws
    // NullPointerException. The result is false only when all twenty-two counters are zero, which
    // marks the entry as carrying no activity.
    return
      _leafInsertCount.longValue() != 0 ||
      _leafDeleteCount.longValue() !=0 ||
      _leafUpdateCount.longValue() !=0 ||
      _leafGhostCount.longValue() !=0 ||
      _nonleafInsertCount.longValue() !=0 ||
      _nonleafDeleteCount.longValue() !=0 ||
      _nonleafUpdateCount.longValue() !=0 ||
      _leafAllocationCount.longValue() !=0 ||
      _nonleafAllocationCount.longValue() !=0 ||
      _leafPageMergeCount.longValue() !=0 ||
      _nonleafPageMergeCount.longValue() !=0 ||
      _rangeScanCount.longValue() !=0 ||
      _singletonLookupCount.longValue() !=0 ||
      _forwardedFetchCount.longValue() !=0 ||
      _lobFetchInPages.longValue() !=0 ||
      _lobFetchInBytes.longValue() !=0 ||
      _lobOrphanCreateCount.longValue() !=0 ||
      _lobOrphanInsertCount.longValue() !=0 ||
      _rowOverflowFetchInPages.longValue() !=0 ||
      _rowOverflowFetchInBytes.longValue() !=0 ||
      _columnValuePushOffRowCount.longValue() !=0 ||
      _columnValuePullInRowCount.longValue() !=0;
  }
  //----------------------------------------------------------------------------

  public Date getStatsDate() {
    // Delegates to the linked usage object, and is null when no usage was supplied at
    // construction.
    return _dmvObjectUsage != null ? _dmvObjectUsage.getStatsDate() : null;
  }
  
  //----------------------------------------------------------------------------

  public Long getLeafInsertCount() { return _leafInsertCount; }
  /**
   * Getters return the stored boxed values, including null if a null was passed in or set later.
   */
  public Long getLeafDeleteCount() { return _leafDeleteCount; }
  public Long getLeafUpdateCount() { return _leafUpdateCount; }
  public Long getLeafGhostCount() { return _leafGhostCount; }
  public Long getNonleafInsertCount() { return _nonleafInsertCount; }
  public Long getNonleafDeleteCount() { return _nonleafDeleteCount; }
  public Long getNonleafUpdateCount() { return _nonleafUpdateCount; }
  public Long getLeafAllocationCount() { return _leafAllocationCount; }
  public Long getNonleafAllocationCount() { return _nonleafAllocationCount; }
  public Long getLeafPageMergeCount() { return _leafPageMergeCount; }
  public Long getNonleafPageMergeCount() { return _nonleafPageMergeCount; }
  public Long getRangeScanCount() { return _rangeScanCount; }
  public Long getSingletonLookupCount() { return _singletonLookupCount; }
  public Long getForwardedFetchCount() { return _forwardedFetchCount; }
  public Long getLobFetchInPages() { return _lobFetchInPages; }
  public Long getLobFetchInBytes() { return _lobFetchInBytes; }
  public Long getLobOrphanCreateCount() { return _lobOrphanCreateCount; }
  public Long getLobOrphanInsertCount() { return _lobOrphanInsertCount; }
  public Long getRowOverflowFetchInPages() { return _rowOverflowFetchInPages; }
  public Long getRowOverflowFetchInBytes() { return _rowOverflowFetchInBytes; }
  public Long getColumnValuePushOffRowCount() { return _columnValuePushOffRowCount; }
  public Long getColumnValuePullInRowCount() { return _columnValuePullInRowCount; }

  //----------------------------------------------------------------------------

  void setLeafInsertCount(Long leafInsertCount) {_leafInsertCount = leafInsertCount;}
  void setLeafDeleteCount(Long leafDeleteCount) {_leafDeleteCount = leafDeleteCount;}
  void setLeafUpdateCount(Long leafUpdateCount) {_leafUpdateCount = leafUpdateCount;}
  void setLeafGhostCount(Long leafGhostCount) {_leafGhostCount = leafGhostCount;}
  void setNonleafInsertCount(Long nonleafInsertCount) {_nonleafInsertCount = nonleafInsertCount;}
  void setNonleafDeleteCount(Long nonleafDeleteCount) {_nonleafDeleteCount = nonleafDeleteCount;}
  void setNonleafUpdateCount(Long nonleafUpdateCount) {_nonleafUpdateCount = nonleafUpdateCount;}
  void setLeafAllocationCount(Long leafAllocationCount) {_leafAllocationCount = leafAllocationCount;}
  void setNonleafAllocationCount(Long nonleafAllocationCount) {_nonleafAllocationCount = nonleafAllocationCount;}
  void setLeafPageMergeCount(Long leafPageMergeCount) {_leafPageMergeCount = leafPageMergeCount;}
  void setNonleafPageMergeCount(Long nonleafPageMergeCount) {_nonleafPageMergeCount = nonleafPageMergeCount;}
  void setRangeScanCount(Long rangeScanCount) {_rangeScanCount = rangeScanCount;}
  void setSingletonLookupCount(Long singletonLookupCount) {_singletonLookupCount = singletonLookupCount;}
  void setForwardedFetchCount(Long forwardedFetchCount) {_forwardedFetchCount = forwardedFetchCount;}
  void setLobFetchInPages(Long lobFetchInPages) {_lobFetchInPages = lobFetchInPages;}
  void setLobFetchInBytes(Long lobFetchInBytes) {_lobFetchInBytes = lobFetchInBytes;}
  void setLobOrphanCreateCount(Long lobOrphanCreateCount) {_lobOrphanCreateCount = lobOrphanCreateCount;}
  void setLobOrphanInsertCount(Long lobOrphanInsertCount) {_lobOrphanInsertCount = lobOrphanInsertCount;}
  void setRowOverflowFetchInPages(Long rowOverflowFetchInPages) {_rowOverflowFetchInPages = rowOverflowFetchInPages;}
  void setRowOverflowFetchInBytes(Long rowOverflowFetchInBytes) {_rowOverflowFetchInBytes = rowOverflowFetchInBytes;}
  void setColumnValuePushOffRowCount(Long columnValuePushOffRowCount) {_columnValuePushOffRowCount = columnValuePushOffRowCount;}
  void setColumnValuePullInRowCount(Long columnValuePullInRowCount) {_columnValuePullInRowCount = columnValuePullInRowCount;}

  //----------------------------------------------------------------------------

  //----------------------------------------------------------------------------
  // Member Variables
  //----------------------------------------------------------------------------

  private Long _leafInsertCount;
  /**
   * Fields are boxed Long rather than long, so each can hold null until hasNonZeroValue unboxes
   * it.
   */
  private Long _leafDeleteCount;
  private Long _leafUpdateCount;
  private Long _leafGhostCount;
  private Long _nonleafInsertCount;
  private Long _nonleafDeleteCount;
  private Long _nonleafUpdateCount;
  private Long _leafAllocationCount;
  private Long _nonleafAllocationCount;
  private Long _leafPageMergeCount;
  private Long _nonleafPageMergeCount;
  private Long _rangeScanCount;
  private Long _singletonLookupCount;
  private Long _forwardedFetchCount;
  private Long _lobFetchInPages;
  private Long _lobFetchInBytes;
  private Long _lobOrphanCreateCount;
  private Long _lobOrphanInsertCount;
  private Long _rowOverflowFetchInPages;
  private Long _rowOverflowFetchInBytes;
  private Long _columnValuePushOffRowCount;
  private Long _columnValuePullInRowCount;

  /**
   * Only the usage link is final. Every counter can still change through the setters.
   */
  private final DMVObjectUsage _dmvObjectUsage;

  //----------------------------------------------------------------------------
}
