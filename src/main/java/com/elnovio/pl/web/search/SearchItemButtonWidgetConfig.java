/*
 * Makes each search button run its parent search item's search when actioned, using one listener
 * shared by all instances.
 */
package com.elnovio.pl.web.search;

import com.elnovio.pl.web.action.AbstractActionListener;
import com.elnovio.pl.web.action.ActionListener;
import com.elnovio.pl.web.action.ImageButtonWidgetConfig;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.widget.WidgetEvent;

public class SearchItemButtonWidgetConfig extends ImageButtonWidgetConfig
{
  /**
   * The cast requires the button's direct parent to be a SearchItemWidget; any other parent throws
   * ClassCastException.
   */
  private static final ActionListener ACTION_LISTENER = new AbstractActionListener()
  {
    @Override
    protected void onAction( SymbolProviderElement eventSource, WidgetEvent event )
    {
      ( (SearchItemWidget<?>) eventSource.getParent() ).performSearch();
    }
  };

  public SearchItemButtonWidgetConfig()
  {
    setAction( ACTION_LISTENER );
  }

}
