/*
 * Action widget that moves a pageable iterator between pages. The page state lives in the Paging
 * object of the iterator's settings, and entry totals come from the iterator's filtered data.
 * Changing the page invalidates the iterator data so it is rebuilt. The widget is visible only
 * while the iterator is visible and has more than one page.
 */
package com.elnovio.pl.web.iterator;

import com.elnovio.pl.web.action.ActionWidget;
import com.elnovio.pl.web.controller.RequestAttributeUtil;
import com.elnovio.pl.web.iterator.data.IteratorData;
import com.elnovio.pl.web.iterator.settings.Paging;
import com.elnovio.pl.web.render.RenderContext;

public class IteratorPagingWidget<T extends IteratorPagingWidgetConfig> extends ActionWidget<T> {
  public IteratorPagingWidget( T config, PageableIteratorWidget iterator ) {
    super( config );
    _iteratorWidget = iterator;
  }

  public int getCurrentPage() {
    return getPaging().getCurrentPage();
  }

  private PageableIteratorWidget getIterator() {
    return _iteratorWidget;
  }

  public boolean setCurrentPage( int page ) {
    int totalPages = getTotalPages();
    // Out-of-range pages are clamped; with 4 pages, 0 becomes 1 and 9 becomes 4.
    if( page < 1 )
      page = 1;
    else if( page > totalPages )
      page = totalPages;

    if( page != getCurrentPage() ) {
      // Checked only when the page actually changes and before paging is updated, so an
      // out-of-sync iterator keeps its current page.
      if( !getIterator().isInSyncWithBackingModel() ) {
        throw new IllegalStateException( "Changing current page is not allowed" );
      }
      getPaging().setCurrentPage( page );
      _iteratorWidget.invalidateIteratorData();
      return true;
    }
    return false;
  }

  public void setCurrentPageToLastPage() {
    int currentPage = getCurrentPage();
    int totalPages = getTotalPages();
    // Only moves the page back, for example from page 5 to page 3 once the entries fill only 3
    // pages; a page already in range stays.
    if( currentPage > totalPages ) {
      setCurrentPage( totalPages );
    }
  }

  public int getTotalEntries() {
    IteratorData iteratorData = getIterator().getIteratorData();
    // With no iterator data yet, the pager counts no entries.
    if( iteratorData == null ) {
      return 0;
    }
    return iteratorData.getNumFilteredEntries();
  }

  public int getTotalPages() {
    int numEntries = getTotalEntries();
    // No entries means 0 pages, without asking Paging.
    return numEntries > 0 ? getPaging().getNumPages( numEntries ) : 0;
  }

  public boolean isIteratorVisible() {
    return getIterator().isVisible() && getTotalPages() > 1;
  }

  @Override
  public boolean isWidgetVisible( boolean respectLazyUpdates, RenderContext context, Boolean explicitEditable ) {
    return super.isWidgetVisible( respectLazyUpdates, context, explicitEditable ) && isIteratorVisible();
  }

  private Paging getPaging() {
    return getIterator().getSettings().getPaging();
  }

  public PageableIteratorWidget getIteratorWidget() {
    return getIterator();
  }

  public void performAction( int page ) {
    setCurrentPage( page );
    // Scroll restoration is requested even when the page did not change.
    RequestAttributeUtil.setRestoreClientScrollPosition();
  }

  private PageableIteratorWidget _iteratorWidget;

}
