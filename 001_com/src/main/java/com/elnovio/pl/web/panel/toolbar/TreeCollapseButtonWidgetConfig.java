/*
 * Button config whose action collapses every row of the RowTree belonging to the button that fired
 * the event.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.action.AbstractActionListener;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.widget.WidgetEvent;

public class TreeCollapseButtonWidgetConfig extends IteratorButtonWidgetConfig {
  public TreeCollapseButtonWidgetConfig() {
    setAction(new AbstractActionListener() {
      protected void onAction(SymbolProviderElement eventSource, WidgetEvent e) {
        // When TreeButtonsWidgetConfig builds this config, it sets the element class to
        // TreeCollapseButtonWidget, which is what makes this cast hold.
        TreeCollapseButtonWidget button = (TreeCollapseButtonWidget) eventSource;
        button.getIteratorWidget().collapseAll();
      }
    });
  }
}
