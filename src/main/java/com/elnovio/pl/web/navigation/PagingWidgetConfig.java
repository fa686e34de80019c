/*
 * Handles paging actions by turning them into navigation. Each PagingWidgetConfig constructor
 * installs one shared listener that reads the action event's parameter. "parent" and "child"
 * select the drilldown context's parent or child destination, and any other value is parsed as an
 * index into the context's destinations. A candidate is kept only if canVisit returns true, and
 * the result goes to the navigator's go. An unparsable parameter ends the action without
 * navigating.
 */
package com.elnovio.pl.web.navigation;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.action.AbstractActionListener;
import com.elnovio.pl.web.action.ActionEvent;
import com.elnovio.pl.web.action.ActionWidgetConfig;
import com.elnovio.pl.web.config.PCFTypeUtil;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.widget.WidgetEvent;

import gw.pl.util.Assert;

public class PagingWidgetConfig extends ActionWidgetConfig {
  /**
   * One listener serves all configs; it has no fields, so sharing it carries no state between
   * widgets.
   */
  private static final PagingActionListener ACTION_LISTENER = new PagingActionListener();

  public PagingWidgetConfig() {
    setAction(ACTION_LISTENER);
  }

  public static class PagingActionListener extends AbstractActionListener {
    @Override
    public void onAction(SymbolProviderElement alw, WidgetEvent event) {

      // The cast expects the ActionEvent that PagingWidgetUpdateHandler queues, with the posted
      // value as its parameter.
      String param = ((ActionEvent) event).getParameter();
      pcf.api.Destination destinationImpl;
      if ("parent".equals(param)) {
        destinationImpl = getDestinationForParent((PagingWidget) alw);
      } else if ("child".equals(param)) {
        destinationImpl = getDestinationForChild((PagingWidget) alw);
      } else {
        int newIndex;
        try {
          // "3" selects index 3, while text such as "next", or a null parameter, makes parseInt
          // throw, and the method returns without navigating.
          newIndex = Integer.parseInt(param);
        } catch (NumberFormatException e) {
          /* Cannot parse incoming destination */
          return;
        }
        destinationImpl = getDestinationAtIndex((PagingWidget) alw, newIndex);
      }

      Assert.check(destinationImpl != null ? null : "Destination not visitable");

      // navigate to page (via destination)
      PLDependencies.getNavigator().go(PCFTypeUtil.getDestinationImpl(destinationImpl));
    }

    private Destination getDestinationForParent(PagingWidget alw) {
      Destination parentDestination = alw.getPagingContext().getParentDestination();
      // An unvisitable parent gives null here; the context's parent destination itself is
      // dereferenced without a null check.
      return parentDestination.canVisit() ? parentDestination : null;
    }

    private Destination getDestinationForChild(PagingWidget alw) {
      Destination childDestination = alw.getPagingContext().getChildDestination();
      return childDestination.canVisit() ? childDestination : null;
    }

    private pcf.api.Destination getDestinationAtIndex(PagingWidget alw, int newIndex) {
      pcf.api.Destination destinationAtIndex = alw.getPagingContext().getDestination(newIndex);
      // The index is passed to the context as posted, with no range check here.
      return destinationAtIndex.canVisit() ? destinationAtIndex : null;
    }
  }

}
