/*
 * Renders the outermost page element of the application. On a full page refresh it fills the
 * "TopLevelWidgetTemplate" model with version info, app name and code, a JSON config, the display
 * key checksum, theme and paths, wraps the body part around it and queues a client command that
 * sets the browser title. On a partial refresh it returns only the body part, with no template and
 * no title command. The static calculateEntryPointURL builds entry point URLs and uses no instance
 * state.
 */
package com.elnovio.pl.web.navigation.screen;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.server.Version;
import com.elnovio.pl.web.adaptor.render.RenderUtil;
import com.elnovio.pl.web.adaptor.render.Renderer;
import com.elnovio.pl.web.adaptor.render.TemplateRendererMixin;
import com.elnovio.pl.web.config.client.ClientProperties;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.LocationStack;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.client.Command;

import entity.User;

import gw.api.locale.DisplayKey;
import gw.api.system.PLConfigParameters;
import gw.api.web.DisplayKeyValuesServletHelper;
import gw.api.web.WebUtil;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

import typekey.VacationStatusType;

/**
 * Top level renderer for the application
 */
public class TopLevelRenderer implements Renderer, TemplateRendererMixin {

  private static final String ENTRY_POINT_SUFFIX = ".do";
  /**
   * Used in place of an entry point URI of "*".
   */
  private static final String SCREEN_URI = Version.getAppName();
  /**
   * Supplies the refresh type, child rendering, client commands and preference lookup for every
   * instance method.
   */
  private final RenderContext _context;

  /**
   * Constructor.
   *
   * @param context the current render context
   */
  public TopLevelRenderer(RenderContext context) {
    _context = context;
  }

  /**
   * @see com.elnovio.pl.web.adaptor.render.Renderer#getRenderId getRenderId
   */
  @Override
  public String getRenderId() {
    return "gw-top-level";
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public HtmlPart render() {
    if (!_context.isFullPageRefresh()) {
      // partial refresh: render only the children
      return HtmlPart.createChildrenOnly(children());
    }
    HtmlTemplate.Model model = getTemplateModel("TopLevelWidgetTemplate");
    model.put("versionInfo", getVersionInfo());
    model.put("appName", getAppName());
    model.put("appCode", Version.getAppCode());

    model.put("config", config());
    model.put("displayKeyChecksum", RenderUtil.urlEncodeUTF8(DisplayKeyValuesServletHelper.checksum()));
    model.put("currentTheme", getCurrentTheme());
    model.put("webResourcesUrl", WebUtil.getResourcesPath());
    model.put("baseUrl", WebUtil.getBasePath());
    // The title travels as a client command added to the context, not as part of the template
    // model.
    setTitleViaClientCommand();
    return HtmlPart.createFromTemplateModelNoId(model, children());
  }

  @Override
  public RenderContext getContext() {
    return _context;
  }

  /**
   * The list always holds exactly one part, the body rendered through BodyRenderer.
   */
  private ImmutableList<HtmlPart> children() {
    return ImmutableList.of(_context.renderUsingRenderer(BodyRenderer::new));
  }
  /**
   * sets the Title tag into the page.  This is needed for when subsequent requests only need new content
   * to be rendered.
   */
  private void setTitleViaClientCommand() {
    String versionInfo = getVersionInfo();
    String appName = getAppName();
    String userAndVacationStatus = getUserNameAndVacationStatus(PLDependencies.getCommonDependencies().getCurrentUser());
    String locationTitle = getLocationBrowserTitle();
    // Empty parts still get a separator, so with no version info, no user and no top location the
    // title is " AppName  ", with the app name padded by spaces.
    String title = StringUtils.join(ImmutableList.of(versionInfo, appName, userAndVacationStatus, locationTitle), " ");
    _context.addClientCommand(Command.TITLE.build(ImmutableMap.of("title", title)));

  }

  /**
   * Returns the display name in parentheses, or an empty string when there is no current user.
   */
  private String getUserNameAndVacationStatus(User currentUser) {
    if (currentUser != null) {
      StringBuilder sb = new StringBuilder();

      sb.append("(");
      // Both the on-vacation and the inactive status use the OnVacation display key; the null
      // checks keep equals from being called on a missing status.
      if (currentUser.getVacationStatus() != null && currentUser.getVacationStatus().equals(VacationStatusType.TC_ONVACATION.get())
          || (currentUser.getVacationStatus() != null && currentUser.getVacationStatus().equals(VacationStatusType.TC_INACTIVE.get()))) {
        sb.append(DisplayKey.get("JSP.Title.OnVacation", currentUser.getDisplayName()));
      } else {
        sb.append(currentUser.getDisplayName());
      }
      sb.append(")");

      return sb.toString();
    } else {
      return "";
    }
  }

  private String getVersionInfo() {
    String appVersion = InitTab.getInstance().getServerVersion().getAppVersion();
    // Dev mode is checked first; outside dev and test mode the version info is an empty string.
    if (PLDependencies.getServerMode().isDev()) {
      return DisplayKey.get("Java.ServerMode.Label.Dev", appVersion);
    } else if (PLDependencies.getServerMode().isTest()) {
      return DisplayKey.get("Java.ServerMode.Label.Test", appVersion);
    }
    return "";
  }

  private String getLocationBrowserTitle() {
    // Reads the top of the main frame's stack; either a missing stack or a missing top location
    // gives an empty title part.
    final LocationStack locationStack = PLDependencies.getNavigator().getFrame(FrameId.MAIN);
    if (locationStack != null) {
      final Location location = locationStack.getTopLocation();
      if (location != null) {
        return location.getBrowserTitle();
      }
    }
    return "";
  }

  private String getAppName() {
    return DisplayKey.get("Web.Login");
  }

  /**
   * Requires a non-null entryPointURI. With base "/app", URI "Foo", multiple tabs off and
   * allowParams true the result is "/app/Foo.do?"; with multiple tabs on, navigator index 2 and
   * allowParams false it is "/app/Foo.do?__navigator_index=2".
   */
  public static String calculateEntryPointURL(String baseURL, String entryPointURI, boolean allowParams) {
    if (entryPointURI.equals("*")) {
      entryPointURI = SCREEN_URI;
    }
    String url = baseURL + "/" + entryPointURI + ENTRY_POINT_SUFFIX;
    // When allowParams is true the URL ends in "?" or "&", so the caller can append parameters
    // directly.
    if (PLConfigParameters.AllowMultipleTabs.getValue()) {
      url += "?" + "__navigator_index=" + PLDependencies.getWebController().getSession().getNavigatorIndex();
      if (allowParams) {
        url += "&";
      }
    } else {
      if (allowParams) {
        url += "?";
      }
    }
    return url;
  }

  private String getCurrentTheme() {
    // Uses the user's pref panel "theme" value and falls back to the default theme file name.
    return _context.getPrefPanelPrefOrDefault("theme", ClientProperties.getDefaultThemeFileName());
  }

  private String config() {
    // Serialized to a string so the template can embed it as JSON.
    JSONObject config = new JSONObject();
    config.put("timeout", PLConfigParameters.WebUIAJAXTimeout.getValue());
    config.put("prefPanelDefaults", ClientProperties.getAllPrefPanelDefaults());
    return config.toString();
  }
}
