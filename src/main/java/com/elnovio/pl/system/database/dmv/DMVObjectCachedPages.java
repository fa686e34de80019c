/*
 * Records how much buffer cache one table or index occupies, alongside optional links to its table
 * and index usage. The index name and latch-wait count are derived from those links, preferring
 * the index usage over the table usage.
 */
package com.elnovio.pl.system.database.dmv;

/**
 * Represents an object (table or index) and its cached pages.
 */
public class DMVObjectCachedPages {

  private DMVTableUsage _tableUsage;
  private String _tableName;
  private int _objectID;
  private DMVIndexUsage _indexUsage;
  private int _indexID;
  private int _cacheUsageInMegabytes;
  private int _numBuffers;

  public DMVObjectCachedPages(DMVTableUsage tableUsage, String tableName, int objectID, DMVIndexUsage indexUsage,
      int indexID, int cacheUsageInMegabytes, int numBuffers) {
    _tableUsage = tableUsage;
    _tableName = tableName;
    _objectID = objectID;
    _indexUsage = indexUsage;
    _indexID = indexID;
    _cacheUsageInMegabytes = cacheUsageInMegabytes;
    _numBuffers = numBuffers;
  }

  public DMVTableUsage getTableUsage() {
    return _tableUsage;
  }

  public String getTableName() {
    return _tableName;
  }

  public int getObjectID() {
    return _objectID;
  }

  public DMVIndexUsage getIndexUsage() {
    return _indexUsage;
  }

  public int getIndexID() {
    return _indexID;
  }

  /**
   * Example: index IX_A with key columns "A,B" gives "IX_A[A,B]". With no index usage the result
   * is an empty string, not null.
   */
  public String getIndexNameAndKeyColumns() {
    return _indexUsage != null ? _indexUsage.getIndexName() + "[" + _indexUsage.getKeyColumnsString() + "]" : "";
  }

  public int getCacheUsageInMegabytes() {
    return _cacheUsageInMegabytes;
  }

  public int getNumBuffers() {
    return _numBuffers;
  }

  /**
   * Index usage wins when both links are set. With neither set, zero is returned rather than
   * failing.
   */
  public long getPageIOLatchWaits() {
    if (_indexUsage != null) {
      return _indexUsage.getPageIOLatchWaitCount();
    } else if (_tableUsage != null) {
      return _tableUsage.getPageIOLatchWaitCount();
    } else {
      return 0;
    }
  }
}
