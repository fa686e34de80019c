/*
 * Base print context for PDF output, holding a print filter, a flag that excludes confidential
 * notes, and scratch state for printing one list view. The public constructor uses default
 * PrintSettings when none are given and attaches an FOP renderer that writes to the given Writer.
 */
package com.elnovio.pl.web.print.context;

import com.elnovio.pl.web.listview.print.ListViewPrintHeaderInfo;
import com.elnovio.pl.web.print.render.FOPRendererImpl;

import gw.api.filters.IFilter;
import gw.api.print.PrintSettings;

import java.io.Writer;

public abstract class PdfPrintContext extends AbstractPrintContext
{
  /**
   * Holds the header info and colour flag for a single list-view print. It is replaced as a whole
   * by clearLocalListViewPrintContext rather than reset field by field.
   */
  public static class LocalListViewPrintContext
  {
    private ListViewPrintHeaderInfo _listViewPrintHeaderInfo;
    private boolean _isColor;

    public ListViewPrintHeaderInfo getListViewPrintHeaderInfo()
    {
      return _listViewPrintHeaderInfo;
    }

    public void setListViewPrintHeaderInfo( ListViewPrintHeaderInfo listViewPrintHeaderInfo)
    {
      _listViewPrintHeaderInfo = listViewPrintHeaderInfo;
    }

    public boolean isColor()
    {
      return _isColor;
    }

    public void setColor( boolean isColor )
    {
      _isColor = isColor;
    }
  }

  /**
   * Null means that no filter has been set.
   */
  private IFilter _filter = null;
  private boolean _excludeConfidentialNotes = false;
  private LocalListViewPrintContext _localListViewPrintContext;

  /**
   * Creates only the scratch context, so getLocalListViewPrintContext is non-null. Print settings
   * and the renderer are left for subclasses to set.
   */
  protected PdfPrintContext() {
    clearLocalListViewPrintContext();
  }

  public PdfPrintContext(Writer out, PrintSettings settings )
  {
    clearLocalListViewPrintContext();
    // A null settings argument falls back to a new default PrintSettings.
    setPrintSettings( (settings != null) ? settings : new PrintSettings() );
    setPrintRenderer( new FOPRendererImpl(this, out) );
  }

  public IFilter getFilter()
  {
    return _filter;
  }

  public void setFilter( IFilter filter)
  {
    _filter = filter;
  }

  public boolean isExcludeConfidentialNotes()
  {
    return _excludeConfidentialNotes;
  }

  public void setExcludeConfidentialNotes( boolean excludeConfidentialNotes)
  {
    _excludeConfidentialNotes = excludeConfidentialNotes;
  }

  // The _localListViewPrintContext variable is not threadsafe.
  // It must be only used internally in the context of printing an entire ListView and never preserved across different listview prints
  public LocalListViewPrintContext getLocalListViewPrintContext()
  {
    return _localListViewPrintContext;
  }

  public void clearLocalListViewPrintContext()
  {
    // Call this between list-view prints so that header info and the colour flag from one print do
    // not carry into the next.
    _localListViewPrintContext = new LocalListViewPrintContext();
  }
}
