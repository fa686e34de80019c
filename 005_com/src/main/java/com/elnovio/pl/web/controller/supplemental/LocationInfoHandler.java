/*
 * Renders the "internaltools/LocationInfo" template for the top navigation location. It fills the
 * template with the location's step id, the current user, the application name, the app and schema
 * versions, and widget trees limited to locations or sections that have ids. Without a top
 * location it writes a fixed HTML message instead. It runs only while internal tools are enabled,
 * through the InternalToolHandler permission check.
 */
package com.elnovio.pl.web.controller.supplemental;

import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.web.adaptor.render.WebTemplateFinderImpl;
import com.elnovio.pl.web.controller.WebRequestInfo;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.navigation.Navigator;

import entity.User;

import java.io.IOException;
import java.io.PrintWriter;

public class LocationInfoHandler implements SupplementalRequestHandler.InternalToolHandler {

    @Override
    public void handleRequest(WebRequestInfo webRequestInfo) {
        Navigator navigator = webRequestInfo.getSession().getNavigator(webRequestInfo);
        // Selects the main frame as the current window for the rest of the request, before the
        // widget trees are gathered.
        webRequestInfo.setCurrentWindow(FrameId.MAIN);

        PrintWriter writer;
        try {
            writer = webRequestInfo.getResponse().getWriter();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        if (navigator.getTopLocation() != null) {
            HtmlTemplate locationInfoTemplate = WebTemplateFinderImpl.get().findTemplate("internaltools/LocationInfo");
            // The schema version of the server version is passed under the key "configVersion",
            // next to the app version under "version".
            HtmlTemplate.Model model = locationInfoTemplate.createModel()
                    .put("location", navigator.getTopLocation().getSmokeTestStepId())
                    .put("currentUser", getUserInfo())
                    .put("application", PLDependencies.getLanguages().getProperty("Global.AppName"))
                    .put("version", InitTab.getInstance().getServerVersion().getAppVersion())
                    .put("configVersion", InitTab.getInstance().getServerVersion().getSchemaVersion())
                    .put("widgetTrees", WidgetInfoTreeBuilder.getWidgetTrees(navigator, WidgetInfoTreeBuilder.FilterOptions.locationsOrSectionsWithIdsOnly()));
            writer.append(model.render().start());
        } else {
            writer.write("<html><body><strong>You must be authenticated to see the PCF Structure</strong></body></html>");
        }
    }

    /**
     * Returns "none" when there is no current user; otherwise it returns the contact's display
     * name followed by the login user name in parentheses, as in "Display Name (username)".
     */
    private String getUserInfo() {
        User currentUser = PLDependencies.getCommonDependencies().getCurrentUser();
        return currentUser == null ?
                "none" :
                currentUser.getContact().getDisplayName() + " (" + currentUser.getCredential().getUserName() + ")";
    }
}
