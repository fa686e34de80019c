/*
 * Context for a detail printout made under a parent PrintOutContext. It writes through the parent
 * renderer's writer with the parent's settings, and reads the filter and confidential-notes flag
 * from the parent. It adds a detail-mode flag, the iterator widget for the active list-view row,
 * and the name of a target list view.
 */
package com.elnovio.pl.web.print.context;

import com.elnovio.pl.web.iterator.IteratorWidget;

import gw.api.filters.IFilter;

public class PrintOutDetailContext extends PdfPrintContext
{
  private boolean _details = false;
  private PrintOutContext _parentContext = null;
  private IteratorWidget _iteratorWidget = null; //For printing the active row in a listview.
  private String _targetListView = null; //The listview to print, when it has to be picked out on the page

  public PrintOutDetailContext(PrintOutContext parentContext )
  {
    // parentContext must be non-null and already have a print renderer. A second FOP renderer is
    // then built over the same Writer.
    super(parentContext.getPrintRenderer().getWriter(), parentContext.getPrintSettings() );
    _parentContext = parentContext;
  }

  public void setDetailMode( boolean isDetails )
  {
    _details = isDetails;
  }

  public boolean isDetailMode()
  {
    return _details;
  }

  @Override
  public IFilter getFilter()
  {
    // Because this delegates to the parent, calling setFilter on this context does not change what
    // this method returns.
    return _parentContext.getFilter();
  }

  @Override
  public boolean isExcludeConfidentialNotes()
  {
    return _parentContext.isExcludeConfidentialNotes();
  }

  public IteratorWidget getIteratorWidget()
  {
    return _iteratorWidget;
  }

  public void setIteratorWidget( IteratorWidget iteratorWidget)
  {
    _iteratorWidget = iteratorWidget;
  }

  public String getTargetListView()
  {
    return _targetListView;
  }

  public void setTargetListView( String targetListView)
  {
    _targetListView = targetListView;
  }
}
