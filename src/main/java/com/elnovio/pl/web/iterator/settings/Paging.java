package com.elnovio.pl.web.iterator.settings;

import gw.api.locale.DisplayKey;
import gw.pl.util.ArgCheck;

/**
 * Holds a 1-based current page and a page size. A page size of zero or less means the data is not
 * paged.
 */
public class Paging
{
  private int _currentPage;
  private int _pageSize;

  public Paging( int pageSize )
  {
    _currentPage = 1;
    _pageSize = pageSize;
  }

  public int getNumPages( int numEntries )
  {
    // With no positive page size, everything is shown on one page.
    if( _pageSize <= 0 )
    {
      return 1;
    }

    // Rounds up for a partial last page: 103 entries at size 15 gives 6 full pages plus a
    // remainder, so 7 pages.
    int pages = numEntries / _pageSize;
    if( numEntries % _pageSize != 0 )
    {
      pages++;
    }
    // Zero entries still report one page, so there is always a page to show.
    if( pages < 1 )
    {
      pages = 1;
    }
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
    // Zero-based offset of the first row on the current page: page 3 at size 15 starts at 30.
    return getPageSize() * (getCurrentPage() - 1);
  }

  public void setCurrentPage( int currentPage )
  {
    // Pages are 1-based, so zero or a negative page is rejected.
    ArgCheck.greaterThan( currentPage, 0, "currentPage" );
    _currentPage = currentPage;
  }

  /**
   * This function returns an (internationalized) summary of the paging information for a dataset.
   * It is suitable for display to the end user. This string reads something like
   *    "displaying rows 17-31 of 103"
   *
   * @param totalRows  The number of records in the full data set
   */
  public String getPagingInfoAsString( int totalRows )
  {
    return getPagingInfoAsString( totalRows, false );
  }

  /**
   * This function returns an (internationalized) summary of the paging information for a dataset.
   * It is suitable for display to the end user. This string reads something like
   *    "displaying rows 17-31 of 103"
   *
   * @param totalRows  The number of records in the full data set
   * @param ariaReadable whether the summary should be in a format suitable for screen readers.
   */
  public String getPagingInfoAsString( int totalRows, boolean ariaReadable )
  {
    if( totalRows == 0 )
    {

      return DisplayKey.get( "Java.ListView.TitleEmpty" );  // TODO: Should this be changed for accessibility??
    }

    // Display rows are 1-based. Page 2 at size 15 gives 16-30. On page 7 of 103 rows, lastRow is
    // clamped from 105 to 103.
    int firstRow = ((_currentPage - 1) * _pageSize) + 1;
    int lastRow = firstRow + _pageSize - 1;
    lastRow = lastRow < totalRows ? lastRow : totalRows;

    if( !ariaReadable )
    {
      return DisplayKey.get( "Java.ListView.Title",
                             Integer.toString( firstRow ),
                             Integer.toString( lastRow ),
                             Integer.toString( totalRows ) );
    }
    else
    {
      return DisplayKey.get( "Java.ListView.TitleAriaReadable",
                             Integer.toString( firstRow ),
                             Integer.toString( lastRow ),
                             Integer.toString( totalRows ) );
    }
  }

}
