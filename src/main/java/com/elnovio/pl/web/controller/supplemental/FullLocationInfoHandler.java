/*
 * Serves an internal-tools page that shows the PCF structure of the current navigation state. When
 * a top location exists, it fills the FullLocationInfo template with the main frame's location
 * stack, one location stack per visible worksheet, and titled widget tables for the top location.
 * Otherwise it writes a fixed message asking the user to authenticate.
 */
package com.elnovio.pl.web.controller.supplemental;

import com.google.common.collect.Lists;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.web.adaptor.render.WebTemplateFinderImpl;
import com.elnovio.pl.web.controller.WebRequestInfo;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.LocationStack;
import com.elnovio.pl.web.navigation.Navigator;
import com.elnovio.pl.web.widget.Widget;

import gw.api.web.WebUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class FullLocationInfoHandler implements SupplementalRequestHandler.InternalToolHandler {

  /**
   * Holds one titled table for the template; addTable builds these only for non-empty widget
   * lists.
   */
  public static class WidgetTable {
    public final String title;
    public final List<WidgetInfo> widgets;

    private WidgetTable(String title, List<WidgetInfo> widgets) {
      this.title = title;
      this.widgets = widgets;
    }
  }

  public static class WorksheetInfo {
    public final String title;
    /**
     * The outer list has one entry per location in the worksheet's window, and each inner list is
     * that location's widget info.
     */
    public final List<List<WidgetInfo>> locationStack;

    public WorksheetInfo(String title, List<List<WidgetInfo>> locationStack) {
      this.title = title;
      this.locationStack = locationStack;
    }
  }

  @Override
  public void handleRequest(WebRequestInfo webRequestInfo) {
    Navigator navigator = webRequestInfo.getSession().getNavigator(webRequestInfo);
    // The main frame is made the current window before the response is written or any widget trees
    // are built.
    webRequestInfo.setCurrentWindow(FrameId.MAIN);

    PrintWriter writer;
    try {
      writer = webRequestInfo.getResponse().getWriter();
    } catch (IOException e) {
      // Failing to obtain the writer is rethrown unchecked, so no part of the page is written.
      throw new RuntimeException(e);
    }
    // A null top location is treated as "not authenticated", and the fallback message is written
    // instead of the template.
    if (navigator.getTopLocation() != null) {

      HtmlTemplate locationInfoTemplate = WebTemplateFinderImpl.get().findTemplate("internaltools/FullLocationInfo");

      // The main frame's stack is walked location by location, keeping only files and variables.
      List<List<WidgetInfo>> locationStack = getLocationStack(navigator.getFrame(FrameId.MAIN));

      List<WorksheetInfo> worksheets = getWorksheets(navigator);

      HtmlTemplate.Model model = locationInfoTemplate.createModel()
          .put("locations", locationStack)
          .put("worksheets", worksheets)
          .put("locationName", navigator.getTopLocation().getLocationName())
          .put("webResourcesUrl", WebUtil.getResourcesPath())
          .put("widgetTables", createWidgetTables(navigator.getTopLocation()));
      writer.append(model.render().start());
    } else {
      writer.write("<html><body><strong>You must be authenticated to see the PCF Structure</strong></body></html>");
    }
  }

  private List<WorksheetInfo> getWorksheets(Navigator navigator) {
    // Each visible worksheet becomes its title plus the location stack of the frame for its own
    // window.
    return navigator.getWorkspace()
        .getVisibleWorksheets()
        .stream()
        .map(w -> new WorksheetInfo(
            w.getTitle(),
            getLocationStack(navigator.getFrame(w.getWindow()))
        )).collect(Collectors.toList());
  }

  private List<List<WidgetInfo>> getLocationStack(LocationStack stack) {
    List<List<WidgetInfo>> locationStack = Lists.newArrayList();
    for (Location loc: stack) {
      // Every location adds one list, even when the filter leaves that list empty.
      locationStack.add(WidgetInfoTreeBuilder.forLocation(loc, WidgetInfoTreeBuilder.FilterOptions.filesAndVarsOnly()));
    }
    return locationStack;
  }

  private List<WidgetTable> createWidgetTables(Location location) {
    List<WidgetTable> widgetTables = new ArrayList<>();
    // The page table comes from the location itself, and the other tables come from its root
    // widgets. All of them use the filter that keeps every widget but no variables.
    addTable(widgetTables, "Page Structure", WidgetInfoTreeBuilder.forLocation(location, WidgetInfoTreeBuilder.FilterOptions.allWidgetsNoVars()));
    addTableForRootWidget(widgetTables, "Tab Bar Structure", location.getTabBar());
    addTableForRootWidget(widgetTables, "Menu Links Structure", location.getMenuLinks());
    addTableForRootWidget(widgetTables, "Accelerated Menu Actions Structure", location.getAcceleratedMenuActions());
    addTableForRootWidget(widgetTables, "Menu Tree Structure", location.getMenuTree());
    addTableForRootWidget(widgetTables, "Additional Menu Links Structure", location.getAdditionalMenuLinks());
    return widgetTables;
  }

  private void addTableForRootWidget(List<WidgetTable> widgetTables, String title, Widget rootWidget) {
    addTable(widgetTables, title, WidgetInfoTreeBuilder.forRootWidget(rootWidget, WidgetInfoTreeBuilder.FilterOptions.allWidgetsNoVars()));
  }

  private void addTable(List<WidgetTable> widgetTables, String title, List<WidgetInfo> widgets) {
    // Empty results are dropped, so the template receives only sections that have widgets.
    if (!widgets.isEmpty()) {
      widgetTables.add(new WidgetTable(title, widgets));
    }
  }
}
