/*
 * Configures the pager's action with one shared listener. The listener parses the requested page
 * from the event parameter and passes it to the paging widget.
 */
package com.elnovio.pl.web.iterator;

import com.elnovio.pl.web.action.ActionEvent;
import com.elnovio.pl.web.action.ActionWidgetConfig;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.widget.WidgetEvent;

public class IteratorPagingWidgetConfig extends ActionWidgetConfig {
  public IteratorPagingWidgetConfig() {
    setAction( ACTION_LISTENER );
  }

  /**
   * The listener keeps no fields of its own, so one static instance serves every pager config.
   */
  private static class IteratorPagingActionListener extends ChangeIteratorDisplayEntriesActionListener {
    @Override
    public void onAction_impl(SymbolProviderElement eventSource, WidgetEvent event) {
      int page;
      try {
        // Assumes the event is an ActionEvent whose parameter is the page number as text.
        page = Integer.parseInt(( (ActionEvent) event ) .getParameter());
      } catch( NumberFormatException nfe ) {
        // bad parameter: leave the iterator page unchanged
        return;
      }
      ( (IteratorPagingWidget) eventSource ) .performAction( page );
    }

    @Override
    protected IteratorWidget getIteratorWidget( SymbolProviderElement eventSource ) {
      return ((IteratorPagingWidget)eventSource).getIteratorWidget();
    }

  }

  private static final IteratorPagingActionListener ACTION_LISTENER = new IteratorPagingActionListener();
}
