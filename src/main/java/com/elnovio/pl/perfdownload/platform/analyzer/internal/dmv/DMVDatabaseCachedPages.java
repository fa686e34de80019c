/*
 * Represents a count of cached pages for one database and page type, with a flag for whether those
 * pages are modified. The instantiator builds an instance from a snapshot row, addNumCachedPages
 * lets further counts be added into the same instance, and the comparator sorts the largest count
 * first.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal.dmv;

import com.elnovio.pl.perfdownload.platform.analyzer.RowData;
import com.elnovio.pl.perfdownload.platform.analyzer.internal.SnapshotData;

import java.math.BigDecimal;
import java.util.Comparator;

public class DMVDatabaseCachedPages {
  private String _databaseName;
  private BigDecimal _numCachedPages;
  private boolean _modified;
  private String _pageType;

  public DMVDatabaseCachedPages(String databaseName, BigDecimal numCachedPages, Integer isModified, String pageType) {
    _databaseName = databaseName;
    _numCachedPages = numCachedPages;
    // Only the value 1 counts as modified and any other number gives false; a null value throws
    // NullPointerException when unboxed.
    _modified = (isModified.intValue() == 1);
    _pageType = pageType;
  }

  public String getDatabaseName() {
    return _databaseName;
  }

  public BigDecimal getNumCachedPages() {
    return _numCachedPages;
  }

  public void addNumCachedPages(BigDecimal numCachedPages) {
    // BigDecimal is immutable, so the sum replaces the field: 100 plus 25 stores 125. A null on
    // either side throws NullPointerException.
    _numCachedPages = _numCachedPages.add(numCachedPages);
  }

  public boolean isModified() {
    return _modified;
  }

  public String getPageType() {
    return _pageType;
  }

  static final class DMVDatabaseCachedPagesInstantiator implements SnapshotData.Instantiator<DMVDatabaseCachedPages> {

    @Override
    public DMVDatabaseCachedPages reiffy(RowData row) {
      return new DMVDatabaseCachedPages(
          row.getColumnValue(String.class, "dbname"),
          row.getColumnValue(BigDecimal.class, "cached_pages"),
          row.getColumnValue(Integer.class, "is_modified"),
          row.getColumnValue(String.class, "page_type")
      );
    }

  }

  static final class DMVDatabaseCachedPagesComparator implements Comparator<DMVDatabaseCachedPages> {
    @Override
    public int compare(DMVDatabaseCachedPages o1, DMVDatabaseCachedPages o2) {
      // The arguments are swapped relative to natural order, so larger counts sort first.
      return o2.getNumCachedPages().compareTo(o1.getNumCachedPages());
    }

  }

}
