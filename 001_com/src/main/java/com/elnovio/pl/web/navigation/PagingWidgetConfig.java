package com.elnovio.pl.web.navigation;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.action.AbstractActionListener;
import com.elnovio.pl.web.action.ActionEvent;
import com.elnovio.pl.web.action.ActionWidgetConfig;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.widget.WidgetEvent;
import com.elnovio.util.Assert;

/**
 * Paging controls: "up", "down", "back", and "forward" links.
 */
public class PagingWidgetConfig extends ActionWidgetConfig {

  /**
   * One listener is shared by every paging widget, which works because it keeps no fields.
   */
  private static final PagingWidgetConfig.PagingActionListener ACTION_LISTENER = new PagingActionListener();

  /**
   * The fixed id "_Paging" is marked implicit, and the refresh JavaScript addresses the widget
   * through it.
   */
  public PagingWidgetConfig() {
    ////////////////////////////////////
    // Set Attributes
    ////////////////////////////////////

    // paging widget needs to be addressable for refresh (used to implement the drilldown controls)
    setId("_Paging");
    // the widget id is not set explicitly, so it is implict
    markImplicitId();

    // set the action listener
    setAction(ACTION_LISTENER);
  }

  public String getSmokeTestBaseType() {
    return "gw.smoketest.platform.web.ValueElementWithSetAndRefresh";
  }

  /**
   * The action listener for the drilldown control.
   */
  protected static class PagingActionListener extends AbstractActionListener {

    public void onAction(SymbolProviderElement eventSource, WidgetEvent event) {
      String parameter = ((ActionEvent) event).getParameter();

      // see if the parameter is a page command or a numeric index
      Destination destination;
      // These literals must match the page commands written by PagingRenderer.
      if ("parent".equals(parameter)) {
        destination = getDestinationForParent((PagingWidget) eventSource);
      }
      else if ("child".equals(parameter)) {
        destination = getDestinationForChild((PagingWidget) eventSource);
      }
      else {
        int newIndex;
        try {
          newIndex = Integer.parseInt(parameter);
        }
        catch (NumberFormatException e) {
          // A value that is neither a command nor an integer is ignored without navigating.
          return;
        }

        destination = getDestinationAtIndex((PagingWidget) eventSource, newIndex);
      }

      // Assert.check is given null when the check passes and a message when it fails. A
      // destination that cannot be visited stops here, before the navigator is called.
      Assert.check(destination != null ? null : "Destination not visitable");

      // otherwise, visit the destination
      PLDependencies.getNavigator().go(destination);
    }

    private Destination getDestinationForParent(PagingWidget pagingWidget) {
      Destination destination = pagingWidget.getPagingContext().getParentDestination();
      // The paging context must return a non-null destination. One that cannot be visited is
      // reported as null.
      return destination.canVisit() ? destination : null;
    }

    private Destination getDestinationForChild(PagingWidget pagingWidget) {
      Destination destination = pagingWidget.getPagingContext().getChildDestination();
      return destination.canVisit() ? destination : null;
    }

    private Destination getDestinationAtIndex(PagingWidget pagingWidget, int newIndex) {
      Destination destination = pagingWidget.getPagingContext().getDestination(newIndex);
      return destination.canVisit() ? destination : null;
    }
  }

}
