/*
 * Serves an internal-tools page with summary information for the current top location. It fills
 * the LocationInfo template with the location name, the current user, the application name, the
 * app and schema versions, and widget trees filtered to locations or sections that have ids.
 * Without a top location it writes a fixed message asking the user to authenticate.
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

import gw.api.web.WebUtil;

import java.io.IOException;
import java.io.PrintWriter;

public class LocationInfoHandler implements SupplementalRequestHandler.InternalToolHandler {

  @Override
  public void handleRequest(WebRequestInfo webRequestInfo) {
    Navigator navigator = webRequestInfo.getSession().getNavigator(webRequestInfo);
    // The main frame is selected as the current window before the response is built.
    webRequestInfo.setCurrentWindow(FrameId.MAIN);

    PrintWriter writer;
    try {
      writer = webRequestInfo.getResponse().getWriter();
    } catch (IOException e) {
      // A failure to get the writer is rethrown unchecked.
      throw new RuntimeException(e);
    }
    // A null top location means no authenticated page is shown, so the fallback HTML is written.
    if (navigator.getTopLocation() != null) {

      HtmlTemplate locationInfoTemplate = WebTemplateFinderImpl.get().findTemplate("internaltools/LocationInfo");

      HtmlTemplate.Model model = locationInfoTemplate.createModel()
          .put("location", navigator.getTopLocation().getLocationName())
          .put("currentUser", getUserInfo())
          .put("application", PLDependencies.getLanguages().getProperty("Global.AppName"))
          .put("version", InitTab.getInstance().getServerVersion().getAppVersion())
          .put("configVersion", InitTab.getInstance().getServerVersion().getSchemaVersion())
          .put("webResourcesUrl", WebUtil.getResourcesPath())
          .put("widgetTrees", WidgetInfoTreeBuilder.getWidgetTrees(navigator, WidgetInfoTreeBuilder.FilterOptions.locationsOrSectionsWithIdsOnly()));
      writer.append(model.render().start());
    } else {
      writer.write("<html><body><strong>You must be authenticated to see the PCF Structure</strong></body></html>");
    }
  }


  private String getUserInfo() {
    User currentUser = PLDependencies.getCommonDependencies().getCurrentUser();

    // Returns "none" without a current user; otherwise returns the contact's display name followed
    // by the user name in parentheses, such as "Ann Lee (alee)".
    return currentUser == null
        ? "none"
        : currentUser.getContact().getDisplayName() + " (" + currentUser.getCredential().getUserName() + ")";
  }
}
