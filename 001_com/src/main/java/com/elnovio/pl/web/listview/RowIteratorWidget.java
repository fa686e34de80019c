/*
 * Runtime widget for a list-view row iterator that reports row layout settings from its compiled
 * RowIteratorWidgetConfig. During second-pass verification it checks that an iterator with paging
 * is tied to a toolbar.
 */
package com.elnovio.pl.web.listview;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.config.find.PCFElementFindCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.iterator.IteratorWidget;
import com.elnovio.pl.web.panel.toolbar.ToolbarWidget;

public class RowIteratorWidget extends IteratorWidget
{
  public RowIteratorWidget( RowIteratorWidgetConfig config )
  {
    super(config);
  }

  public boolean useGridLayout()
  {
    // Grid layout means several entries share a row; for example 3 gives true and 1 gives false.
    return getRowConfig().getNumDataEntriesPerRow() > 1;
  }

  public boolean isTransposed()
  {
    return getRowConfig().isTransposed();
  }

  public boolean hasSelectorColumn()
  {
    // A selector column exists when the entry config has a pick value.
    return getConfig().getEntryConfig().getPickValue() != null;
  }

  public int getNumDataEntriesPerRow()
  {
    return getRowConfig().getNumDataEntriesPerRow();
  }

  @Override
  public void secondPassVerify( PCFVerificationContext context )
  {
    super.secondPassVerify( context );
    if ( getConfig().getPageSize() > 0 )
    {
      // The error is reported unless a toolbar precedes this iterator and the paging iterator that
      // findAfter returns for that toolbar is this one. With two paging iterators after one
      // toolbar, findAfter returns only one of them, so the other is flagged.
      PCFElement toolbar = PCFElementFindUtil.findBefore( this, ToolbarWidget.class );
      IteratorWidget associatedIterator = null;
      if ( toolbar != null )
      {
        associatedIterator = (IteratorWidget) PCFElementFindUtil.findAfter( toolbar,
          new PCFElementFindCriteria()
          {
            @Override
            public boolean isMatch( PCFElement pcfElement )
            {
              return pcfElement instanceof IteratorWidget &&
                     ((IteratorWidget) pcfElement).getConfig().getPageSize() > 0 ;
            }
          } );
      }
      if ( toolbar == null || associatedIterator != this )
      {
        context.addError( this, "An LV which performs paging must have an associated Toolbar", null );
      }
    }
  }

  public RowIteratorWidgetConfig getRowConfig()
  {
    return (RowIteratorWidgetConfig) getCompiledElement();
  }
}
