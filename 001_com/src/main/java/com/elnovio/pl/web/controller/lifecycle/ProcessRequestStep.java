/*
 * Prepares a request for event execution. It first makes sure the main stack shows a content
 * location, and sends the navigator to the request's entry point when it does not. If the request
 * names an event source, the posted values go to the navigator's top widgets, then to the top
 * widgets of each active location, then to the active worksheet. Finally it picks the single
 * window the queued events belong to.
 */
package com.elnovio.pl.web.controller.lifecycle;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.auth.LoginPage;
import com.elnovio.pl.web.controller.WebRequestInfo;
import com.elnovio.pl.web.navigation.EntryPoint;
import com.elnovio.pl.web.navigation.Forward;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.LocationStack;
import com.elnovio.pl.web.navigation.Navigator;
import com.elnovio.pl.web.navigation.NavigatorImpl;
import com.elnovio.pl.web.navigation.workspace.Workspace;
import com.elnovio.pl.web.render.HttpEventInfo;
import com.elnovio.pl.web.render.ValueUpdateContext;
import com.elnovio.pl.web.render.ValueUpdateContextImpl;
import com.elnovio.pl.web.value.PostOnChangeEvent;
import com.elnovio.pl.web.widget.Widget;
import com.elnovio.pl.web.widget.WidgetEvent;

import java.util.Iterator;

/**
 * Moves the values sent with the request into the widgets of the global area, the
 * active locations and the active worksheet, then sets the current window for the
 * queued events.
 */
public class ProcessRequestStep extends WebLifecycleStep
{
  public void execute(WebRequestInfo requestInfo)
  {
    checkMainStackNotEmpty(requestInfo);
    Navigator navigator = requestInfo.getSession().getNavigator(requestInfo);
    // Values are pushed only when the request carries an event source; otherwise the step just
    // sets the current window.
    if (HttpEventInfo.getEventSourceFromRequest(requestInfo.getRequestWrapper()) != null)
    {
      ValueUpdateContext changeContext = new ValueUpdateContextImpl(requestInfo);

      Widget[] globalWidgets = navigator.getTopWidgets();
      for (Widget globalWidget : globalWidgets)
      {
        globalWidget.updateWidgetValue(changeContext, null);
      }

      Iterator locations = iterateActiveLocations(requestInfo);
      while (locations.hasNext())
      {
        Location location = (Location) locations.next();
        LocationStack currentStack = navigator.getFrame(location.getWindow());
        // Set before the location's widgets update, so each location is processed with its own
        // window current.
        requestInfo.setCurrentWindow(location.getWindow());
        Iterator<Widget> targetWidgets = iterateTopWidgetsInLocation(
                location, currentStack.indexof(location) == currentStack.size() - 1);
        while (targetWidgets.hasNext())
        {
          Widget targetWidget = targetWidgets.next();
          targetWidget.updateWidgetValue(changeContext, null);
        }
      }

      Workspace workspace = PLDependencies.getWebController().getNavigator().getWorkspace();
      if (workspace.getActiveWorksheet() != null)
      {
        workspace.processRequest(changeContext);
      }
    }
    setupCurrentWindowForRequest(requestInfo);
  }

  private void checkMainStackNotEmpty(WebRequestInfo requestInfo)
  {
    Navigator navigator = requestInfo.getSession().getNavigator(requestInfo);
    LocationStack mainStack = navigator.getFrame(FrameId.MAIN);
    Location top = mainStack.getContentLocationBeforeLocation(null);
    // A Forward at the top counts the same as no content location at all: both send the navigator
    // to the entry point, here created with true rather than LoginStep's false.
    if (top == null || top instanceof Forward)
    {
      EntryPoint epoint = EntryPoint.createEntryPoint(NavigatorImpl.getSimpleURI(
              requestInfo.getRequestWrapper().getRequest()), true);
      navigator.goStartLocation(epoint);
      top = navigator.getTopLocation();
      // Only a login page at the new top is pre-rendered here.
      if (top instanceof LoginPage)
      {
        top.preRender(null);
      }
    }
  }

  private static void setupCurrentWindowForRequest(WebRequestInfo requestInfo)
  {
    // See what window the events are associated with.  All windows should be the same,
    // unless an event for a different window follows a postOnChange event.
    FrameId window = null;
    WidgetEvent[] events = requestInfo.getQueuedEvents();
    for (int i = 0; i < events.length; i++)
    {
      WidgetEvent event = events[i];
      Location loc = event.getWidgetSource().getLocation();
      if (window == null)
        window = loc.getWindow();
      else if (!window.equals(loc.getWindow()))
      {
        // A change of window is tolerated only right after a postOnChange event, and then scanning
        // stops with the first window kept. An event in window A, a postOnChange in A, then one in
        // B gives A; the same order without the postOnChange throws.
        if (events[i - 1] instanceof PostOnChangeEvent)
          break;
        else
          throw new IllegalStateException("Should not happen.  Events queued for different windows");//NON-NLS
      }
    }
    // With no queued events the main window is used.
    requestInfo.setCurrentWindow(window == null ? FrameId.MAIN : window);
  }
}
