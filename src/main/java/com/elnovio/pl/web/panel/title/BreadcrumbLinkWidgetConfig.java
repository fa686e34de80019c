/*
 * Config for breadcrumb links that installs one shared, stateless action listener. The destination
 * is the clicked widget's crumb location, and on action the changes in the location being left are
 * cancelled. The event source must be a BreadcrumbLinkWidget, or the cast throws
 * ClassCastException.
 */
package com.elnovio.pl.web.panel.title;

import com.elnovio.pl.web.action.AbstractActionListener;
import com.elnovio.pl.web.action.ActionListener;
import com.elnovio.pl.web.action.LinkWidgetConfig;
import com.elnovio.pl.web.navigation.Destination;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.widget.WidgetEvent;

public class BreadcrumbLinkWidgetConfig extends LinkWidgetConfig {

  private static final ActionListener ACTION_LISTENER = new AbstractActionListener() {

    @Override
    protected Destination innerGetDestination(SymbolProviderElement eventSource) {
      return ((BreadcrumbLinkWidget) eventSource).getCrumbLocation().getDestination();
    }

    @Override
    public void onAction(SymbolProviderElement eventSource, WidgetEvent event) {
      eventSource.getLocation().cancelChanges();
    }

  };

  public BreadcrumbLinkWidgetConfig() {
    setAction(ACTION_LISTENER);
  }
}
