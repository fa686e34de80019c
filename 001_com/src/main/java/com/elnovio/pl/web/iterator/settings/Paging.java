package com.elnovio.pl.web.iterator.settings;

import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.util.ArgCheck;

/**
 * Holds data pertaining to paging options in a List View.
 */
public class Paging {
  private int _pageSize;
  private int _currentPage = 1;

  public Paging( int pageSize ) {
    _pageSize = pageSize;
  }

  public int getNumPages( int numEntries ) {
    if ( _pageSize <= 0 ) {
      // Paging is turned off for this list view.
      return 1;
    } else {
      // Ceiling division, e.g. 25 entries at 10 per page gives 2 full pages plus 1 partial page,
      // so 3.
      int pages = numEntries / _pageSize;
      if ( numEntries % _pageSize != 0 ) {
        pages += 1;
      }
      // Zero entries still report one page, so there is always a page 1 to show.
      if ( pages < 1 ) {
        pages = 1;
      }
      return pages;
    }
  }

  public boolean isPaged() {
    return _pageSize > 0 ? true : false;
  }

  /**
   * Get the page size for this list view table.
   *
   * @return the number of iterator elements rendered on each page.
   */
  public int getPageSize() {
    return _pageSize;
  }

  /**
   * Sets the page size for this list view table.
   *
   * @param pageSize The number of iterator elements to display on each page.
   */
  public void setPageSize( int pageSize ) {
    // Paging can be disabled if page size is set to -1.
    _pageSize = pageSize;
  }

  public int getCurrentPage() {
    return _currentPage;
  }

  /**
   * Returns the zero-based index of the first visible row
   */
  public int getCurrentPageStart() {
    // Page 3 at 10 per page starts at row 20; page 1 always starts at 0.
    return getPageSize() * (getCurrentPage() - 1);
  }

  /**
   * Set the current page position of this list view table.
   *
   * @param currentPage The new current page position, where 1 is the index of the first page.
   */
  public void setCurrentPage( int currentPage ) {
    // Pages are one-based, so 0 and negative values are rejected.
    ArgCheck.greaterThan( currentPage, 0, "currentPage" );
    _currentPage = currentPage;
  }

  /**
   * Get the paging information for this list view table, formatted as a String.
   *
   * @param totalRows The number of rows in the set of data for which we're showing pages
   */
  public String getPagingInfoAsString(int totalRows) {
    if (totalRows == 0)
      return PLDisplayKeys.Java_ListView_TitleEmpty.localize( new String[] {""} );

      // Page 2 at 10 per page with 15 rows shows rows 11 to 15, because lastRow is clamped to
      // totalRows below.
      int firstRow = (_currentPage - 1) * _pageSize + 1;
    int lastRow = firstRow + _pageSize - 1;
    lastRow = lastRow < totalRows ? lastRow : totalRows;

    return PLDisplayKeys.Java_ListView_Title.localize( new String[]{"", Integer.toString( firstRow ), Integer.toString( lastRow ),Integer.toString( totalRows )} );
  }

}
