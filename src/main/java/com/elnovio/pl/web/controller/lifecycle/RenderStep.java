package com.elnovio.pl.web.controller.lifecycle;

import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.server.Version;
import com.elnovio.pl.web.adaptor.WebClientAdaptor;
import com.elnovio.pl.web.controller.RequestAttributeUtil;
import com.elnovio.pl.web.controller.WebController;
import com.elnovio.pl.web.controller.WebRequestInfo;
import com.elnovio.pl.web.controller.document.DownloadStatusHandler;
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
import com.elnovio.pl.web.widget.Widget;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;

import java.io.IOException;
import java.util.Iterator;

import javax.servlet.http.HttpServletResponse;

public class RenderStep extends WebLifecycleStep {

  private static final String ENTRY_POINT_SUFFIX = ".do";
  /**
   * Evaluated once at class load. If the app name were "app", an entry-point URI would have to end
   * in "app.do".
   */
  private static final String SCREEN_URI = Version.getAppName();
  private static final String SCREEN_URL_SUFFIX = SCREEN_URI + ENTRY_POINT_SUFFIX;

  static final LocationKey MESSAGE_WORKSHEET_KEY = LocationKeys.WEB_MESSAGE_WORKSHEET;

  @Override
  public void execute(WebRequestInfo requestInfo) throws IOException {
    // Preferences are flushed even when the request is redirected or a failed download is
    // answered.
    requestInfo.getUserPreferences().flush();

    // Short-circuit: a redirected GET never reaches the failed-download check, and rendering
    // happens only when neither applies.
    if (!redirectUserRequestIfNeeded(requestInfo) &&
        !handleFailedDownload(requestInfo)) {
      try {
        refreshMessageWorksheetVisibility(requestInfo);

        PLDependencies.getMultiClusterSessionTracker().updateUnsavedWork();

        preRenderLocations(requestInfo);

        WebClientAdaptor adaptor = WebClientAdaptor.getInstance();

        adaptor.render(requestInfo);
      } finally {
        // Post-render runs even when rendering throws, but only after the worksheet refresh has
        // been entered.
        postRenderLocations(requestInfo);
      }
    }
  }

  private void postRenderLocations(WebRequestInfo requestInfo) {
    final Navigator navigator = requestInfo.getSession().getNavigator(requestInfo);
    if (navigator.getTabBar() != null) {
      navigator.getTabBar().postRender();
    }
    for (Iterator iterator = iterateActiveLocations(requestInfo); iterator.hasNext();) {
      Location location = (Location) iterator.next();
      location.postRender();
    }
  }

  private void preRenderLocations(WebRequestInfo requestInfo) {
    final WebController webController = PLDependencies.getWebController();
    final FrameId oldId = webController.getCurrentWindow();

    final Navigator navigator = requestInfo.getSession().getNavigator(requestInfo);
    if (navigator.getTabBar() != null) {
      navigator.getTabBar().preRender(null);
    }
    // The first failure stops pre-rendering of the remaining locations. The error becomes screen
    // messages instead of propagating, and the caller's window is restored.
    try {
      for (Iterator iterator = iterateActiveLocations(requestInfo); iterator.hasNext();) {
        Location location = (Location) iterator.next();
        ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.PRE_RENDER_LOCATION);
        profilerFrame.setProperty(location.toString());
        try {
          // Each location pre-renders in its own window context.
          webController.setCurrentWindow(location.getWindow());
          location.preRender();

          // validate and update the model only if that has not been done yet for this location
          if (!location.isModelUpdated()) {
            // Validation precedes the model update so values changed in preRender are checked
            // before they are pushed.
            ValidateStep.validateLocation(navigator, location); // If the widgets are being modified in the preRender call then we need to re-run validation
            UpdateModelStep.updateModelForLocation(navigator, location); // Any values set in the preRender method need to be pushed to the model.
          }
        } finally {
          Profiler.pop(profilerFrame);
        }
      }
      if (navigator.getQuickjumpWidget() != null) {
        navigator.getQuickjumpWidget().preRender(null);
      }
    } catch (Throwable t) {
      LifecycleRequestHandler.convertExceptionToWebMessages(t, null, null);
    } finally {
      webController.setCurrentWindow(oldId);
    }
  }

  private void refreshMessageWorksheetVisibility(WebRequestInfo requestInfo) {
    final Navigator navigator = requestInfo.getSession().getNavigator(requestInfo);
    final FrameId frameId = requestInfo.getCurrentWindow();
    if (navigator.doesFrameExist(frameId)) {
      LocationStack frame = navigator.getFrame(frameId);
      if (frame != null) {
        Location topLocation = frame.getTopLocation();
        WebMessageContext upperScopeMessageContext;
        if (topLocation != null && (upperScopeMessageContext = topLocation.getParentWebMessageContext()) != null) {
          // New messages for the parent scope open the message worksheet, and the visible
          // worksheet list is not refreshed.
          if (upperScopeMessageContext.hasNewMessageToRender()) {
            navigator.go(FrameType.WORKSPACE, PLConstructors.WebMessageWorksheet.getDestination());
            return;
          }
        }
        navigator.getWorkspace().refreshVisibleWorksheetList();
      }
    }
  }

  private boolean redirectUserRequestIfNeeded(WebRequestInfo requestInfo) throws IOException {
    if (requestInfo.getRequestWrapper().isPost()) {
      // Redirecting a POST would lose its form data.
      return false;    // POST requests are not redirected
    }
    String baseURL = PLDependencies.getWebController().getBaseURL();
    // See if the entry point is already part of the url, and if not redirect to the server's entry point
    String uri = PLDependencies.getWebController().getRequest().getRequest().getRequestURI();
    if (!uri.endsWith(SCREEN_URL_SUFFIX)) {
      String formURL = TopLevelRenderer.calculateEntryPointURL(baseURL, SCREEN_URI, false);
      requestInfo.getResponse().sendRedirect(formURL);
      return true;
    }

    return false;
  }

  private boolean handleFailedDownload(WebRequestInfo requestInfo) {
    Throwable downloadException = RequestAttributeUtil.getDownloadException();
    if (downloadException == null) {
      return false;
    }
    // Only download requests are marked failed, but every request with a recorded download
    // exception gets a 500 and no render.
    if (DownloadStatusHandler.isDownloadRequest(requestInfo)) {
      String widgetId = RequestAttributeUtil.getDownloadWidget().map(Widget::getRenderId).orElse(null);
      DownloadStatusHandler.markRequestAsFailed(requestInfo, widgetId, downloadException);
    }
    try {
      // sendError can throw once the response is committed; that is ignored because this method
      // still returns true.
      requestInfo.getResponse().sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    } catch (Exception e) {
      // ignore if the error can't be rendered
    }
    return true;
  }
}
