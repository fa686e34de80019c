/*
 * Records how many pages of one database are cached, along with their page type and modified
 * state. addNumCachedPages lets a caller add further counts into the same instance.
 */
package com.elnovio.pl.system.database.dmv;

import java.math.BigDecimal;

public class DMVDatabaseCachedPages {

  private String _databaseName;
  private BigDecimal _numCachedPages;
  private boolean _modified;
  private String _pageType;

  public DMVDatabaseCachedPages(String databaseName, BigDecimal numCachedPages, Integer isModified, String pageType) {
    _databaseName = databaseName;
    _numCachedPages = numCachedPages;
    // Only exactly 1 sets modified; any other value gives false, and a null isModified throws when
    // unboxed.
    _modified = isModified == 1;
    _pageType = pageType;
  }

  public String getDatabaseName() {
    return _databaseName;
  }

  public BigDecimal getNumCachedPages() {
    return _numCachedPages;
  }

  public void addNumCachedPages(BigDecimal numCachedPages) {
    // BigDecimal is immutable, so the sum must be reassigned; a null argument or null starting
    // count throws.
    _numCachedPages = _numCachedPages.add(numCachedPages);
  }

  public boolean isModified() {
    return _modified;
  }

  public String getPageType() {
    return _pageType;
  }

}
