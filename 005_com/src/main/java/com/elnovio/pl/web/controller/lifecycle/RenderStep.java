/*
 * Renders the response for a request after preparing every active location, unless a GET request
 * must first be redirected to the application's entry URL. Before rendering it may switch the
 * workspace to the message worksheet, and during pre-render it validates and updates the model of
 * any location not yet updated in this request. Pre-render errors become web messages, while
 * errors from the adaptor's render itself propagate. Post-render hooks always run, even if
 * rendering throws.
 */
package com.elnovio.pl.web.controller.lifecycle;

import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.server.Version;
import com.elnovio.pl.web.adaptor.WebClientAdaptor;
import com.elnovio.pl.web.controller.WebController;
import com.elnovio.pl.web.controller.WebRequestInfo;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.navigation.FrameType;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.LocationKey;
import com.elnovio.pl.web.navigation.LocationKeys;
import com.elnovio.pl.web.navigation.LocationStack;
import com.elnovio.pl.web.navigation.Navigator;
import com.elnovio.pl.web.navigation.PLConstructors;
import com.elnovio.pl.web.navigation.screen.TopLevelRenderer;
import com.elnovio.pl.web.widget.WebMessageContext;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;

import java.io.IOException;
import java.util.Iterator;

public class RenderStep extends WebLifecycleStep {
  private static final String ENTRY_POINT_SUFFIX = ".do";
  /**
   * Taken from the application name, so the expected entry URL suffix is that name plus ".do"; an
   * app name of demo gives demo.do.
   */
  private static final String SCREEN_URI = Version.getAppName();
  private static final String SCREEN_URL_SUFFIX = SCREEN_URI + ENTRY_POINT_SUFFIX;

  static final LocationKey MESSAGE_WORKSHEET_KEY = LocationKeys.WEB_MESSAGE_WORKSHEET;

  @Override
  public void execute(WebRequestInfo requestInfo) throws IOException {
    // A redirect replaces rendering: no pre-render, render or post-render runs for this request.
    if (redirectUserRequestIfNeeded(requestInfo)) {
      return;
    }
    try {
      refreshMessageWorksheetVisibility(requestInfo);
      preRenderLocations(requestInfo);
      WebClientAdaptor adaptor = WebClientAdaptor.getInstance();
      adaptor.render(requestInfo);
    }
    finally {
      // In finally so tab bar and locations get their postRender even when pre-render setup or the
      // adaptor's render throws.
      postRenderLocations(requestInfo);
    }
  }

  /**
   * Runs postRender on the tab bar, if present, and then on each active location.
   */
  private void postRenderLocations(WebRequestInfo requestInfo) {
    Navigator navigator = requestInfo.getSession().getNavigator(requestInfo);
    if (navigator.getTabBar() != null) {
      navigator.getTabBar().postRender();
    }
    for (Iterator i = iterateActiveLocations(requestInfo); i.hasNext();) {
      Location location = (Location) i.next();
      location.postRender();
    }
  }

  /**
   * Each location is pre-rendered with the controller's current window set to the location's own
   * window, and the previous window is restored in finally.
   */
  private void preRenderLocations(WebRequestInfo requestInfo) {
    WebController webController = PLDependencies.getWebController();
    FrameId oldId = webController.getCurrentWindow();
    Navigator navigator = requestInfo.getSession().getNavigator(requestInfo);
    if (navigator.getTabBar() != null) {
      navigator.getTabBar().preRender(null);
    }
    try {
      for (Iterator i = iterateActiveLocations(requestInfo); i.hasNext();) {
        Location location = (Location) i.next();
        ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.PRE_RENDER_LOCATION);
        profilerFrame.setProperty(location.toString());
        try {
          webController.setCurrentWindow(location.getWindow());
          location.preRender();
          // Locations whose model was not updated earlier in this request, for example because the
          // steps before render were skipped, are validated and updated here so render sees
          // current data.
          if (!location.isModelUpdated()) {
            ValidateStep.validateLocation(navigator, location);
            UpdateModelStep.updateModelForLocation(navigator, location);
          }
        }
        finally {
          Profiler.pop(profilerFrame);
        }
      }
      if (navigator.getQuickjumpWidget() != null) {
        navigator.getQuickjumpWidget().preRender(null);
      }
    }
    catch (Throwable t) {
      LifecycleRequestHandler.convertExceptionToWebMessages(t, null, null);
    }
    finally {
      webController.setCurrentWindow(oldId);
    }
  }

  /**
   * Runs only when the current window's frame exists and has a top location check, which avoids
   * acting on a frame the navigator does not know.
   */
  private void refreshMessageWorksheetVisibility(WebRequestInfo requestInfo) {
    //Refresh message worksheet visibility
    Navigator navigator = requestInfo.getSession().getNavigator(requestInfo);
    FrameId frameId = requestInfo.getCurrentWindow();
    if (navigator.doesFrameExist(frameId)) {
      LocationStack frame = navigator.getFrame(frameId);
      if (frame != null) {
        Location topLocation = frame.getTopLocation();
        WebMessageContext upperScopeMessageContext;
        if (topLocation != null && (upperScopeMessageContext = topLocation.getParentWebMessageContext()) != null
                && upperScopeMessageContext.hasNewMessageToRender()) {
          // New messages in the parent message context of the top location send the workspace to
          // the message worksheet so they are shown; otherwise the visible worksheet list is only
          // refreshed.
          navigator.go(FrameType.WORKSPACE, PLConstructors.WebMessageWorksheet.getDestination());
        }
        else {
          navigator.getWorkspace().refreshVisibleWorksheetList();
        }
      }
    }
  }

  /**
   * POST requests are never redirected. A GET whose URI lacks the app suffix, such as a bare
   * context path, is sent to the computed entry point URL, and true tells execute to stop.
   */
  private boolean redirectUserRequestIfNeeded(WebRequestInfo requestInfo) throws IOException {
    if (requestInfo.getRequestWrapper().isPost()) {
      return false;
    }
    String baseURL = PLDependencies.getWebController().getBaseURL();
    String uri = PLDependencies.getWebController().getRequest().getRequest().getRequestURI();

    if (!uri.endsWith(SCREEN_URL_SUFFIX)) {
      String formURL = TopLevelRenderer.calculateEntryPointURL(baseURL, SCREEN_URI, false);
      requestInfo.getResponse().sendRedirect(formURL);
      return true;
    }
    return false;
  }
  
}
