/*
 * Configures the collapse-all tree button by installing one shared action listener in every
 * instance. When clicked, the listener finds the button's iterator widget and collapses all of its
 * rows.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.action.AbstractActionListener;
import com.elnovio.pl.web.action.ActionListener;
import com.elnovio.pl.web.listview.RowTreeWidget;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.widget.WidgetEvent;

import gw.pl.exception.GWConfigurationException;

public class TreeCollapseButtonWidgetConfig extends IteratorButtonWidgetConfig {

  /**
   * Holds no state, so a single static instance is shared by all configs.
   */
  private static final ActionListener ACTION_LISTENER = new AbstractActionListener() {
    @Override
    protected void onAction(SymbolProviderElement eventSource, WidgetEvent event) {
      final TreeCollapseButtonWidget<?> button = (TreeCollapseButtonWidget<?>) eventSource;
      // Assumes the iterator found is a RowTreeWidget; any other iterator type throws
      // ClassCastException.
      final RowTreeWidget iteratorWidget = (RowTreeWidget) button.getIteratorWidget();
      if (iteratorWidget == null) {
        String iterator = (( TreeCollapseButtonWidgetConfig ) button.getConfig()).getIterator();
        // With no iterator id configured, a missing iterator makes the click do nothing instead of
        // throwing.
        if( iterator != null )
        {
          throw new GWConfigurationException("Could not find iterator " + iterator + " for the TreeCollapseButton '" + eventSource.getId() + "'");
        }
      }
      else {
        iteratorWidget.collapseAll();
      }
    }
  };

  public TreeCollapseButtonWidgetConfig() {
    // Every instance gets the shared listener at construction, so no per-config action setup is
    // needed.
    setAction(ACTION_LISTENER);
  }


}
