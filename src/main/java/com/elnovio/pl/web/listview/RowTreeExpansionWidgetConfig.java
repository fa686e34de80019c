/*
 * Gives each expansion link one shared listener that, on action, finds the nearest
 * RowTreeEntryWidget above the event source and toggles its expansion; a source outside any entry
 * does nothing.
 */
package com.elnovio.pl.web.listview;

import com.elnovio.pl.web.action.AbstractActionListener;
import com.elnovio.pl.web.action.ActionListener;
import com.elnovio.pl.web.action.LinkWidgetConfig;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.widget.WidgetEvent;

public class RowTreeExpansionWidgetConfig extends LinkWidgetConfig {

  @SuppressWarnings("serial")
  private static final ActionListener ACTION_LISTENER = new AbstractActionListener() {
    @Override
    protected void onAction(SymbolProviderElement eventSource, WidgetEvent event) {
      RowTreeEntryWidget rowTreeEntryWidget = PCFElementFindUtil.findAncestorByClass(eventSource, RowTreeEntryWidget.class);
      if (rowTreeEntryWidget != null) {
        rowTreeEntryWidget.toggleExpansion();
      }
    }
  };

  public RowTreeExpansionWidgetConfig() {
    // Set in the constructor so every instance gets the listener without further setup.
    setAction(ACTION_LISTENER);
  }
}
