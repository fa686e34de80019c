/*
 * Button config whose action expands every row of the RowTree belonging to the button that fired
 * the event.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.action.AbstractActionListener;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.widget.WidgetEvent;

public class TreeExpandButtonWidgetConfig extends IteratorButtonWidgetConfig {
  public TreeExpandButtonWidgetConfig() {
    setAction(new AbstractActionListener() {
      protected void onAction(SymbolProviderElement eventSource, WidgetEvent e) {
        // When TreeButtonsWidgetConfig builds this config, it sets the element class to
        // TreeExpandButtonWidget, which is what makes this cast hold.
        TreeExpandButtonWidget button = (TreeExpandButtonWidget) eventSource;
        button.getIteratorWidget().expandAll();
      }
    });
  }
}
