/*
 * List-view section widget that answers layout questions about its row iterators and serves
 * quick-add AJAX requests. The navigation, transposition and quick-add flags delegate to the
 * single RowIterator descendant, and they are false when there are none or several. On quick add,
 * renderAJAXResponse adds one entry and renders only it. First it replays row begin and end for
 * the existing entries through a new row context, so the new row's style continues the
 * alternation.
 */
package com.elnovio.pl.web.listview;

import com.elnovio.pl.web.config.SectionWidget;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.iterator.IteratorEntryWidget;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.html.AJAXResponseUtil;

import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

public class ListViewWidget extends SectionWidget
{
  public ListViewWidget(ListViewWidgetConfig config)
  {
    super(config);
  }

  private ListViewWidgetConfig getConfig()
  {
    return (ListViewWidgetConfig) getCompiledElement();
  }

  /**
   * Empty means every direct RowWidget child uses header style, at least one RowIterator
   * descendant exists and none has an iterator entry. A list with only header rows and no iterator
   * is therefore not empty.
   */
  boolean isRowIteratorEmpty()
  {
    List<RowWidget> rows = getChildren(RowWidget.class);
    for (RowWidget row : rows)
    {
      if (!row.isUseHeaderStyle())
      {
        return false;
      }
    }

    List<RowIteratorWidget> iterators = PCFElementFindUtil.findDescendents(this, RowIteratorWidget.class);
    if(!iterators.isEmpty())
    {
      for( RowIteratorWidget it : iterators )
      {
        if( PCFElementFindUtil.findDescendent( it, PCFElementByClassCriteria.ITERATOR_ENTRY_WIDGET ) != null )
        {
          return false;
        }
      }

      return true;
    }

    return false;
  }

  boolean isRowNavOnEnter()
  {
    RowIteratorWidget iterator = getTheOnlyRowIterator();
    return iterator != null && iterator.isAllowMultiBlankEntries();
  }

  boolean isTransposed()
  {
    RowIteratorWidget iterator = getTheOnlyRowIterator();
    return iterator != null && iterator.isTransposed();
  }

  boolean isCellNavOnEnter()
  {
    RowIteratorWidget iterator = getTheOnlyRowIterator();
    return iterator != null && iterator.getConfig().isCellNavOnEnter();
  }

  boolean isQuickAddOnEnter()
  {
    RowIteratorWidget iterator = getTheOnlyRowIterator();
    return iterator != null && iterator.isQuickAddOnEnter();
  }

  private RowIteratorWidget getTheOnlyRowIterator()
  {
    // Searches the whole subtree, so nested iterators count too; finding two gives null.
    List<RowIteratorWidget> rowIterators = PCFElementFindUtil.findDescendents(this, RowIteratorWidget.class);
    return rowIterators.size() == 1 ? rowIterators.get(0) : null;
  }

  @Override
  public void renderAJAXResponse(RenderContext context, JSONObject viewRootInfo) throws IOException
  {
    if( isQuickAddOnEnter() && viewRootInfo.has( "quickAdd" ) )
    {
      // isQuickAddOnEnter already required the single iterator, so this is not null.
      RowIteratorWidget iterator = getTheOnlyRowIterator();
      IteratorEntryWidget[] oldEntries = iterator.getEntries();
      IteratorEntryWidget newEntry = iterator.addOneEntry();

      ListViewRowRenderContext lvRenderContext = new ListViewRowRenderContext( context, true );
      boolean bAlterateStyle = iterator.isAlternateEntryStyle();
      // Each old entry advances the style once when alternation is on, so with two old entries the
      // context is left at "row2" before the new entry renders. entryStart and entryEnd keep the
      // stack balanced.
      for( IteratorEntryWidget oldEntry : oldEntries )
      {
        lvRenderContext.entryStart( oldEntry );
        lvRenderContext.rowBegin( bAlterateStyle, false, 0 );
        lvRenderContext.rowEnd();
        lvRenderContext.entryEnd( oldEntry );
      }

      newEntry.render( lvRenderContext );
      AJAXResponseUtil.flushDelayedJsAsDeferredJS( context );
    }
    else
    {
      // Any other AJAX request takes the section's default handling.
      super.renderAJAXResponse( context, viewRootInfo );
    }
  }
}
