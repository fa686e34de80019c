/*
 * Tracks a page size and a one-based current page for an iterator. From these it derives the page
 * count, the zero-based offset of the current page and a localized label for the row range. A page
 * size of zero or less turns paging off.
 */
package com.elnovio.pl.web.iterator.settings;

import gw.api.locale.DisplayKey;
import gw.pl.util.ArgCheck;

/**
 * Holds paging information for an Iterator.
 *
 */
public class Paging
{

  private int _pageSize;
  private int _currentPage = 1;

  public Paging( int pageSize )
  {
    _pageSize = pageSize;
  }

  public int getNumPages( int numEntries )
  {
    // a non-positive page size means paging is disabled
    if( _pageSize <= 0 )
    {
      return 1;
    }

    int pages = numEntries / _pageSize;
    // A partial last page rounds up: 25 entries at size 10 give 2 full pages plus 1, so 3.
    pages += numEntries % _pageSize != 0 ? 1 : 0;
    // Zero entries still count as one page.
    pages = pages < 1 ? 1 : pages;
    return pages;
  }

  public boolean isPaged()
  {
    return _pageSize > 0;
  }

  public int getPageSize()
  {
    return _pageSize;
  }

  public void setPageSize( int pageSize )
  {
    _pageSize = pageSize;
  }

  public int getCurrentPage()
  {
    return _currentPage;
  }

  public int getCurrentPageStart()
  {
    // Zero-based offset: page 3 at size 10 starts at 20.
    return getPageSize() * (getCurrentPage() - 1);
  }

  public void setCurrentPage( int currentPage )
  {
    ArgCheck.greaterThan( currentPage, 0, "currentPage" );
    _currentPage = currentPage;
  }

  public String getPagingInfoAsString( int totalRows )
  {
    if( totalRows == 0 )
    {
      return DisplayKey.get( "Java.ListView.TitleEmpty" );
    }
    else
    {
      // The one-based row range is clamped to the total: page 3 at size 10 with 25 rows shows 21
      // to 25.
      int firstRow = ((_currentPage - 1) * _pageSize) + 1;
      int lastRow = (firstRow + _pageSize) - 1;
      lastRow = lastRow < totalRows ? lastRow : totalRows;
      return DisplayKey.get( "Java.ListView.Title", Integer.toString( firstRow ), Integer.toString( lastRow ), Integer.toString( totalRows ) );
    }
  }

}
