/*
 * Builds the full location info page for the top navigation location. For each location in the
 * current frame it makes one list of widget rows, filtered to files and variables. It also makes
 * titled tables for the page and for its tab bar and menu widgets. createWidgetTables gathers the
 * tables and passes each tree through addTable, which drops empty ones, and everything goes into
 * the "internaltools/FullLocationInfo" template model. When there is no top location, a fixed HTML
 * message is written instead of the template, and as an internal tool handler this class runs only
 * while internal tools are enabled.
 */
package com.elnovio.pl.web.controller.supplemental;

import com.google.common.collect.Lists;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.web.adaptor.render.WebTemplateFinderImpl;
import com.elnovio.pl.web.controller.WebRequestInfo;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.Navigator;
import com.elnovio.pl.web.widget.Widget;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class FullLocationInfoHandler implements SupplementalRequestHandler.InternalToolHandler {
    /**
     * Title and widget rows of one table, handed to the template under "widgetTables" and exposed
     * as public final fields; only addTable creates them.
     */
    public static class WidgetTable {
        public final String title;
        public final List<WidgetInfo> widgets;

        private WidgetTable(String title, List<WidgetInfo> widgets) {
            this.title = title;
            this.widgets = widgets;
        }
    }

    @Override
    public void handleRequest(WebRequestInfo webRequestInfo) {
        Navigator navigator = webRequestInfo.getSession().getNavigator(webRequestInfo);

        // Selects the main frame as the current window for the rest of this request, before any
        // location is read or rendered.
        webRequestInfo.setCurrentWindow(FrameId.MAIN);

        PrintWriter writer;
        try {
            // A failure to obtain the response writer is rethrown unchecked, because the handler
            // interface declares no checked exceptions.
            writer = webRequestInfo.getResponse().getWriter();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        if (navigator.getTopLocation() != null) {
            HtmlTemplate locationInfoTemplate = WebTemplateFinderImpl.get().findTemplate("internaltools/FullLocationInfo");
            List<List<WidgetInfo>> locationStack = Lists.newArrayList();
            // Each location yields its own list in the frame's iteration order, so the template
            // receives a list of lists rather than one flat list.
            for (Location loc : navigator.getCurrentFrame()) {
                locationStack.add(WidgetInfoTreeBuilder.forLocation(loc, WidgetInfoTreeBuilder.FilterOptions.filesAndVarsOnly()));
            }

            HtmlTemplate.Model model = locationInfoTemplate.createModel()
                    .put("locations", locationStack)
                    .put("locationName", navigator.getTopLocation().getSmokeTestStepId())
                    .put("widgetTables", createWidgetTables(navigator.getTopLocation()));
            writer.append(model.render().start());
        } else {
            writer.write("<html><body><strong>You must be authenticated to see the PCF Structure</strong></body></html>");
        }
    }

    private List<WidgetTable> createWidgetTables(Location location) {
        List<WidgetTable> widgetTables = new ArrayList<>();

        // The page tree starts from the location itself, while the five tables after it each start
        // from a single root widget; all use the filter that includes every widget but no
        // variables, and the call order here is the order of tables in the returned list.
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

    /**
     * For example, if the menu tree yields no rows, no "Menu Tree Structure" entry is added, so
     * the returned list holds anywhere from zero to six tables.
     */
    private void addTable(List<WidgetTable> widgetTables, String title, List<WidgetInfo> widgets) {
        if (!widgets.isEmpty()) {
            widgetTables.add(new WidgetTable(title, widgets));
        }
    }

}
