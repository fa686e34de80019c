package com.elnovio.pl.perfdownload.platform.analyzer.internal.dmv;

/**
 * Cache usage for one table or index, with links to its table and index usage records. Either link
 * may be null.
 */
public class DMVObjectCachedPages {
  private DMVTableUsage _tableUsage;
  private String _tableName;
  private int _objectID;
  private DMVIndexUsage _indexUsage;
  private int _indexID;
  private int _cacheUsageInMegabytes;
  private int _numBuffers;

  /**
   * Create around the specified data...
   * @param tableName table name
   * @param objectID object id
   * @param indexID index id
   * @param numBuffers number of buffers
   */
  public DMVObjectCachedPages(DMVTableUsage tableUsage, String tableName, int objectID, DMVIndexUsage indexUsage, int indexID, int cacheUsageInMegabytes, int numBuffers) {
    _tableUsage = tableUsage;
    _tableName = tableName;
    _objectID = objectID;
    _indexUsage = indexUsage;
    _indexID = indexID;
    _cacheUsageInMegabytes = cacheUsageInMegabytes;
    _numBuffers = numBuffers;
  }

  /**
   * Get the table usage for this object's table.
   * @return the table usage, possibly null
   */
  public DMVTableUsage getTableUsage() {
    return _tableUsage;
  }

  /**
   * Get the table name for this object's table.
   * @return the name of the table
   */
  public String getTableName() {
    return _tableName;
  }

  /**
   * Get the object id.
   * @return the object id
   */
  public int getObjectID() {
    return _objectID;
  }

  /**
   * Get DBCC index id.
   * @return DBCC assigned index id
   */
  public int getIndexID() {
    return _indexID;
  }

  /**
   * Get the name of the cached index name if available.
   *
   * @return the name of the cached index
   */
  public String getIndexNameAndKeyColumns() {
    // Returns an empty string rather than null when no index usage is linked, so callers can
    // display it directly.
    return _indexUsage != null ? _indexUsage.getIndexNameAndKeyColumnDisplayString() : "";
  }

  /**
   * Get the currently used cached megabytes.
   * @return the currently used cached megabytes.
   */
  public int getCacheUsageInMegabytes() {
    return _cacheUsageInMegabytes;
  }

  /**
   * Get the currently used number of cached buffers.
   * @return the count of currently used cache buffers
   */
  public int getNumBuffers() {
    return _numBuffers;
  }

  /**
   * Get the page io latch waits
   * @return the page IO Latch Waits
   */
  public long getPageIOLatchWaits() {
    // The index-level wait count takes precedence over the table-level one. Returns 0 when neither
    // record is linked.
    if (_indexUsage != null) {
      return _indexUsage.getPageIOLatchWaitCount();
    }
    else if (_tableUsage != null) {
      return _tableUsage.getPageIOLatchWaitCount();
    }
    return 0L;
  }
}
