/*
 * Runs the request and render cycle for the browser client. processRequest applies posted form
 * values to visible widgets and picks the current window; render then writes one of four
 * responses: a full HTML page, a logout command set, a JSON fragment for one requested widget, or
 * a JSON list of only the parts that changed since the last render. Changed parts are found by
 * diffing a fresh body render against an HtmlRenderCache kept in the session, and each
 * non-targeted render stores the new body and its RenderedValuesStore back into the session as the
 * baseline for the next diff. A throwable from renderResponse resets the main frame and sends an
 * error page instead.
 */
package com.elnovio.pl.web.adaptor;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.elnovio.commons.performance.PerfAnalyzer;
import com.elnovio.commons.performance.web.datum.WebServerResponse;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.transaction.TrackingWritesBundleTransactionCallback;
import com.elnovio.pl.web.adaptor.render.WebTemplateFinderImpl;
import com.elnovio.pl.web.adaptor.update.FormWidgetUpdateHandlerCache;
import com.elnovio.pl.web.adaptor.update.ValueUpdateContext;
import com.elnovio.pl.web.adaptor.update.ValueUpdateContextImpl;
import com.elnovio.pl.web.adaptor.update.WidgetUpdateHandler;
import com.elnovio.pl.web.auth.LoginPage;
import com.elnovio.pl.web.config.find.PCFElementFindCriteria;
import com.elnovio.pl.web.controller.RequestAttributeUtil;
import com.elnovio.pl.web.controller.WebRequestInfo;
import com.elnovio.pl.web.controller.WebSession;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.controller.lifecycle.WebLifecycleStep;
import com.elnovio.pl.web.controller.timing.ServerResponseCache;
import com.elnovio.pl.web.navigation.EntryPoint;
import com.elnovio.pl.web.navigation.ExitPoint;
import com.elnovio.pl.web.navigation.Forward;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.LocationStack;
import com.elnovio.pl.web.navigation.Navigator;
import com.elnovio.pl.web.navigation.NavigatorImpl;
import com.elnovio.pl.web.navigation.UtilityRenderer;
import com.elnovio.pl.web.navigation.screen.BodyRenderer;
import com.elnovio.pl.web.navigation.screen.TopLevelRenderer;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.RenderedValuesStore;
import com.elnovio.pl.web.security.SecurityContextImpl;
import com.elnovio.pl.web.util.UnhandledExceptionLogger;
import com.elnovio.pl.web.value.PostOnChangeEvent;
import com.elnovio.pl.web.widget.WebMessage;
import com.elnovio.pl.web.widget.Widget;
import com.elnovio.pl.web.widget.WidgetEvent;

import gw.internal.xml.util.LockingLazyVar;

import java.io.IOException;
import java.io.Writer;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.json.JSONObject;

public class DiffingHTMLWebClientAdaptor implements WebClientAdaptor {

  /**
   * Request parameter that carries a widget render id; a non-empty value asks for that widget
   * alone to be rendered.
   */
  public final static String RENDER_TARGET_PARAM = "__renderTarget";
  /**
   * Lazily built shared instance, returned by WebClientAdaptor.getInstance.
   */
  public static LockingLazyVar<DiffingHTMLWebClientAdaptor> INSTANCE = LockingLazyVar.make(DiffingHTMLWebClientAdaptor::new);

  private DiffingHTMLWebClientAdaptor() {
    // pcf only needs a single instance of this class
  }

  @Override
  public void render(WebRequestInfo requestInfo) throws IOException {
    setContentType(requestInfo);
    // Runs before any response body is written, so the header can still be added.
    addResponseHeaderIfWriteTransactionDetected(requestInfo);
    //Cache each individual step in the render
    requestInfo.getRenderStepDestinationCache().setCaching(true);
    // Collects the values rendered in this request; it becomes the session's store only after a
    // successful render, in cacheFullRender or handleAsTargetedRender.
    RenderedValuesStore renderedValuesStore = new RenderedValuesStore();
    RenderContext context = makeRenderContext(requestInfo, renderedValuesStore);
    try {
        renderResponse(requestInfo, context, renderedValuesStore);
    }
    catch (Throwable e) {
            Navigator navigator = PLDependencies.getNavigator();
            // The other errors are read from the top location's messages, so this must run before
            // the main frame is cleared on the next line.
            String errorPage = getErrorPage(e, getOtherErrors(navigator));
            navigator.getFrame(FrameId.MAIN).clear();
            // Leaves the navigator on the start location rather than on the location whose render
            // failed.
            goToStartLocation(navigator, requestInfo);
      // GET responses get the error page as HTML; POST responses are switched to JSON and carry
      // the page under the "errorpage" key.
      if (!requestInfo.getRequestWrapper().isPost()) {
        requestInfo.getResponseWriter().write(errorPage);
      }
      else {
        setContentType(requestInfo, "application/json");
        JSONObject targetObj = new JSONObject();
        targetObj.put("errorpage", errorPage);
        requestInfo.getResponseWriter().write(targetObj.toString());
      }
    } finally {
      // In finally so step caching is switched off even after a failed render.
      requestInfo.getRenderStepDestinationCache().setCaching(false);
      savePerfAnalyzerInfo(requestInfo);
    }
  }

  private void addResponseHeaderIfWriteTransactionDetected(WebRequestInfo requestInfo) {
    if (TrackingWritesBundleTransactionCallback.hadAWrite()) {
      requestInfo.getResponse().addHeader(WebClientAdaptor.X_ELNOVIO_WRITE_TRANSACTION_HEADER_NAME, "true");
    }
  }

  /**
   * Returns the non-null throwables attached to the top location's messages, or an empty list when
   * there is no top location.
   */
  private List<Throwable> getOtherErrors(Navigator navigator) {
    Location<?> topLocation = navigator.getTopLocation();

    if (topLocation == null) {
      return Collections.emptyList();
    }

    return topLocation.getMessages()
        .stream()
        .map(WebMessage::getThrowable)
        .filter(Objects::nonNull)
        .collect(Collectors.toList());
  }

  /**
   * The cases are tried in order: full refresh, then logout, then targeted render, with the full
   * diff used whenever the targeted render declines.
   */
  private void renderResponse(
          WebRequestInfo requestInfo, RenderContext renderContext, RenderedValuesStore renderedValuesStore) throws IOException {
    if (renderContext.isFullPageRefresh()) {
      HtmlPart rootHtmlPart = renderContext.renderUsingRenderer(TopLevelRenderer::new);
      rootHtmlPart.write(requestInfo.getResponseWriter());

      // Only the part with render id "gw-body" is cached, so it can be compared with the
      // BodyRenderer output of later requests; get() throws if the top-level render holds no such
      // part.
      HtmlPart bodyHtmlPart = findPartById("gw-body", rootHtmlPart).get();
      cacheFullRender(requestInfo.getSession(), bodyHtmlPart, renderedValuesStore);
    }
    else if (isLogout(requestInfo)) {
      renderLogout(requestInfo, renderContext);
    }
    else if (!handleAsTargetedRender(requestInfo, renderContext, renderedValuesStore)) {
      handleAsFullDiffRender(requestInfo, renderContext, renderedValuesStore);
    }
  }

  private RenderContext makeRenderContext(WebRequestInfo requestInfo, RenderedValuesStore renderedValuesStore) {
    // The last argument is true for every non-POST request.
    return new RenderContext(
        WebTemplateFinderImpl.get(),
        new SecurityContextImpl(requestInfo),
        renderedValuesStore,
        requestInfo.getUserPreferences(),
        !requestInfo.getRequestWrapper().isPost());
  }

  /**
   * Example: a POST with eventTarget "btn1" gets application/json even when it is also a download,
   * because the eventTarget check runs after the download check; a GET always gets text/html.
   */
  protected void setContentType(WebRequestInfo requestInfo) {

    String method = requestInfo.getRequestWrapper().getRequest().getMethod();
    //assume text html
    String contentType = "text/html";
    if (method.equals("POST")) {
      if (RequestAttributeUtil.isDownload()) {
        contentType = "text/plain";
      }
      //event requests get a JSON response
      String eventTarget = requestInfo.getRequestWrapper().getParameterValue("eventTarget");
      if (eventTarget != null && !eventTarget.isEmpty()) {
        contentType = "application/json";
      }

      // Added to every POST response, whichever content type was chosen.
      requestInfo.getResponse().setHeader( "X-Content-Type-Options", "nosniff");
    }
    setContentType(requestInfo, contentType);
  }

  private boolean isLogout(WebRequestInfo requestInfo) {
    Navigator navigator = requestInfo.getSession().getNavigator(requestInfo);
    LocationStack mainStack = navigator.getFrame(FrameId.MAIN);
    Location topLocation = mainStack.getTopLocation();
    // Logout needs exactly one location in the main stack, no open worksheet stacks, and that
    // location an ExitPoint configured as logout; the instanceof test comes first so the cast on
    // the last line cannot fail.
    return topLocation instanceof ExitPoint
        && mainStack.size() == 1
        && navigator.getWorkspace().getWorksheetStacks().isEmpty()
        && ((ExitPoint) topLocation).getConfig().isLogout();
  }

  private void renderLogout(WebRequestInfo requestInfo, RenderContext renderContext) throws IOException {
    // For logout only the exit point's client commands are rendered.
    // Any extra widget updates from the processed event are not added.
    Navigator navigator = requestInfo.getSession().getNavigator(requestInfo);
    // The cast relies on renderResponse calling this only after isLogout returned true.
    ExitPoint exitPoint = (ExitPoint) navigator.getFrame(FrameId.MAIN).getTopLocation();
    renderContext.addClientCommand(exitPoint.processExitPoint());
    UtilityRenderer renderer = new UtilityRenderer(renderContext);
    setContentType(requestInfo, "application/json");
    // The response is a targets list with a single entry holding the client commands.
    renderTargets(requestInfo.getResponseWriter(), ImmutableList.of(renderer.renderClientCommands()));
  }

  protected void setContentType(WebRequestInfo requestInfo, String contentType) {
    // The charset is always appended, so "application/json" is sent as "application/json;
    // charset=utf-8".
    requestInfo.getResponse().setHeader("Content-Type", contentType + "; charset=utf-8");
  }

  private boolean handleAsTargetedRender(
      WebRequestInfo requestInfo,
      RenderContext renderContext,
      RenderedValuesStore renderedValuesStore) throws IOException {

    // Returns false, so the caller falls back to the full diff, when the parameter is missing or
    // empty or when no widget has that render id; otherwise writes JSON and returns true.
    String renderTarget = Strings.emptyToNull(requestInfo.getRequestWrapper().getParameterValue(RENDER_TARGET_PARAM));
    if (renderTarget == null) {
      return false;
    }

    Widget widgetToRender = findWidgetByRenderId(renderTarget);
    if (widgetToRender == null) {
      return false;
    }

    setContentType(requestInfo, "application/json");
    Location location = widgetToRender.getLocation();
    // A widget with no location is treated as belonging to the main window.
    requestInfo.setCurrentWindow(location != null ? location.getWindow() : FrameId.MAIN);

    WebSession session = requestInfo.getSession();

    // Read before the next line generates children, so it records whether they were still pending
    // when this request arrived.
    boolean isDeferredRender = widgetToRender.isDeferGeneratingChildren() && !widgetToRender.hasGeneratedChildren();
    //generate the children before rendering here
    widgetToRender.generateChildrenIfHaveNot();
    widgetToRender.preRender(null);
    // Render the deferred children if they had not been generated yet
    if (isDeferredRender) {
      // Recording the id lets the next full diff pass it to ClientChangeTrackerImpl;
      // cacheFullRender clears the set afterwards.
      session.getIdsOfWidgetsChangedByClient().add(renderTarget);
      // The deferred case writes a single JSON object (deferredTarget, childContent,
      // isEmptyContent) instead of a targets list.
      requestInfo.getResponseWriter().write(renderDeferredChildren(renderTarget, renderContext.renderDeferredChildren(widgetToRender)).toString());

    }
    else { // otherwise render the widget with the renderTarget id provided by the client
      HtmlPart replacementPart = renderContext.renderWidget(widgetToRender);
      renderTargets(requestInfo.getResponseWriter(), ImmutableList.of(replacementPart));
    }

    // The new store takes in the session store's values before replacing it, so values from
    // earlier renders stay available to the next diff; the HtmlRenderCache is not updated here.
    renderedValuesStore.copyValuesFrom(session.getOrCreateInstance(RenderedValuesStore.class));
    session.setInstance(RenderedValuesStore.class, renderedValuesStore);


    return true;
  }

  /**
   * With an empty cache, as on the first diff render of a session, the body is written as plain
   * HTML; otherwise only the changed parts are written as JSON. In both cases the new body becomes
   * the cached baseline.
   */
  private void handleAsFullDiffRender(
          WebRequestInfo requestInfo, RenderContext renderContext, RenderedValuesStore renderedValuesStore) throws IOException {

    WebSession session = requestInfo.getSession();
    HtmlRenderCache cachedHtmlRenderCache = session.getOrCreateInstance(HtmlRenderCache.class);
    HtmlPart bodyHtmlPart = renderContext.renderUsingRenderer(BodyRenderer::new);

    if (cachedHtmlRenderCache.isEmpty()) {
      bodyHtmlPart.write(requestInfo.getResponseWriter());
    }
    else {
      // Differences are judged against the previously rendered values, the current request
      // parameters and the ids the client reported as changed.
      List<HtmlPart> changedTargets = cachedHtmlRenderCache.findDifferences(bodyHtmlPart,
              new ClientChangeTrackerImpl(
                      session.getOrCreateInstance(RenderedValuesStore.class),
                      requestInfo.getRequestWrapper()::getAllParameterValues,
                      ImmutableSet.copyOf(session.getIdsOfWidgetsChangedByClient())));
      setContentType(requestInfo, "application/json");
      renderTargets(requestInfo.getResponseWriter(), changedTargets);
    }

    cacheFullRender(session, bodyHtmlPart, renderedValuesStore);
  }

  /**
   * The three steps together reset the baseline: the cached body, the values rendered with it, and
   * an empty set of client-changed ids.
   */
  private void cacheFullRender(
      WebSession session,
      HtmlPart rootHtmlPart,
      RenderedValuesStore renderedValuesStore) {

    session.getOrCreateInstance(HtmlRenderCache.class).write(rootHtmlPart);
    session.setInstance(RenderedValuesStore.class, renderedValuesStore);
    session.getIdsOfWidgetsChangedByClient().clear();
  }

  /**
   * Depth-first, parent before children; the first match wins, and an empty Optional means no part
   * in the tree has that id.
   */
  private Optional<HtmlPart> findPartById(String renderId, HtmlPart rootPart) {
    if (renderId.equals(rootPart.getRenderId()))
      return Optional.of(rootPart);
    else if (rootPart.getChildren().size() > 0) {
      for (HtmlPart child : rootPart.getChildren()) {
        Optional<HtmlPart> childMatch = findPartById(renderId, child);
        if (childMatch.isPresent()) {
          return childMatch;
        }
      }
    }

    return Optional.empty();
  }

  /**
   * Output shape: {"targets":[{"id":"a","content":"<div>...</div>"},{"id":"b","content":"..."}]};
   * an empty list gives {"targets":[]}.
   */
  private void renderTargets(Writer writer, List<HtmlPart> targetsToRender) throws IOException {
    writer.write("{\"targets\":[");
    // Content is written through this wrapper on the same writer so the HTML is emitted as a JSON
    // string value, while ids and punctuation go to the writer directly.
    JsonStringAppendable jsonStringAppendable = new JsonStringAppendable(writer);
    boolean first = true;
    for (HtmlPart htmlPart : targetsToRender) {
      if (first) {
        first = false;
      }
      else {
        writer.write(',');
      }

      writer.write("{\"id\":\"");
      writer.write(htmlPart.getRenderId()); // htmlPart render ids should only be written out as generated and not need escaping
      writer.write("\",\"content\":\"");
      htmlPart.write(jsonStringAppendable);
      writer.write("\"}");
    }

    writer.write("]}");
  }

  /**
   * Example: with no deferred children, childContent is "" and isEmptyContent is true.
   */
  private JSONObject renderDeferredChildren(String renderId, List<HtmlPart> deferredChildren) {
    // add the target id
    JSONObject result = new JSONObject();
    result.put("deferredTarget",renderId);
    // join the children into a content string that can be rendered client side
    StringBuilder builder = new StringBuilder();
    deferredChildren.forEach(p -> p.appendTo(builder));
    result.put("childContent", builder.toString());
    //Track if the client side content is empty
    result.put("isEmptyContent", builder.length() == 0);
    return result;
  }

  @Override
  public boolean isTargetedRender(WebRequestInfo requestInfo) {
    // Tests only the parameter, not whether a widget has that id, so it can return true for a
    // request that render then handles as a full diff.
    return !Strings.isNullOrEmpty(requestInfo.getRequestWrapper().getParameterValue(RENDER_TARGET_PARAM));
  }

  @Override
  public void handleUnauthorizedAjaxRequest(WebRequestInfo requestInfo) throws IOException {
    setContentType(requestInfo, "application/json");
    JSONObject response = new JSONObject();
    response.put("loggedOut", true);
    // Tells the client it is logged out and where the entry point is, built from the controller's
    // base URL.
    response.put("entryPoint", TopLevelRenderer.calculateEntryPointURL(PLDependencies.getWebController().getBaseURL(), "*", false));
    requestInfo.getResponseWriter().write(response.toString());
  }

  @Override
  public void processRequest(WebRequestInfo requestInfo) {
    // Ensures the main frame has a content location before any updates are applied.
    checkMainStackNotEmpty(requestInfo);

    Navigator navigator = requestInfo.getSession().getNavigator(requestInfo);
    // Only POST requests carry form values; the order is navigator-level top widgets first, then
    // each active location's top widgets.
    if (requestInfo.getRequestWrapper().isPost()) {
      ValueUpdateContext context = new ValueUpdateContextImpl(requestInfo);
      Widget[] globalWidgets = navigator.getTopWidgets();
      for (Widget globalWidget : globalWidgets) {
        handleWidgetUpdates(FormWidgetUpdateHandlerCache.get(), context, globalWidget, null);
      }
      for (
          Iterator activeLocations = WebLifecycleStep.iterateActiveLocations(requestInfo);
          activeLocations.hasNext();
          ) {
        Location location = (Location) activeLocations.next();
        LocationStack currentStack = navigator.getFrame(location.getWindow());
        // Each location is prepared and made the current window before its widgets receive
        // updates.
        location.prepareForNewRequest();
        requestInfo.setCurrentWindow(location.getWindow());

        for (
            Iterator topWidgets = WebLifecycleStep.iterateTopWidgetsInLocation(location, currentStack.indexOf(location) == currentStack.size() - 1);
            topWidgets.hasNext();
            ) {
          Widget widget = (Widget) topWidgets.next();
          handleWidgetUpdates(FormWidgetUpdateHandlerCache.get(), context, widget, null);
        }
      }
    }
    setupCurrentWindowForRequest(requestInfo);
  }

  /**
   * Invisible widgets are skipped along with their whole subtree; a visible one is updated, then
   * its children are handled between the handler's before and after hooks, each receiving this
   * widget's editability as its parentEditable; top-level calls pass null.
   */
  private void handleWidgetUpdates(FormWidgetUpdateHandlerCache handlerFactory, ValueUpdateContext context, Widget<?> rootWidget, Boolean parentEditable) {
    if (rootWidget.isWidgetVisible(true, null, parentEditable)) {
      WidgetUpdateHandler<? super Widget> rootWidgetUpdateHandler = handlerFactory.getWidgetUpdateHandler(rootWidget);
      rootWidgetUpdateHandler.handleUpdate(context, rootWidget, parentEditable);

      boolean rootWidgetEditable = rootWidget.isEditable(parentEditable);
      rootWidgetUpdateHandler.beforeChildrenUpdateHandler(context, rootWidget);

      rootWidget.childrenOfType(Widget.class)
              .forEach(w -> handleWidgetUpdates(handlerFactory, context, w, rootWidgetEditable));

      rootWidgetUpdateHandler.afterChildrenUpdateHandler(context, rootWidget);
    }
  }

  private void checkMainStackNotEmpty(WebRequestInfo requestInfo) {
    Navigator navigator = requestInfo.getSession().getNavigator(requestInfo);
    Location topLocation = navigator.getFrame(FrameId.MAIN).getContentLocationBeforeLocation(null);
    // A missing content location, or a Forward, sends the navigator to the start location built
    // from the request URI.
    if (topLocation == null || topLocation instanceof Forward) {
      topLocation = goToStartLocation(navigator, requestInfo);

      // if we ended up on the login page run preRender on it
      if (topLocation instanceof LoginPage) {
        topLocation.preRender();
      }
    }
  }

  private Location goToStartLocation(Navigator navigator, WebRequestInfo requestInfo) {
    EntryPoint entry = EntryPoint.createEntryPoint(
        NavigatorImpl.getSimpleURI(requestInfo.getRequestWrapper().getRequest()),
        true);
    navigator.goStartLocation(entry);
    return navigator.getTopLocation();
  }

  /**
   * Combines the main throwable and the other errors into one rendered page string.
   */
  private String getErrorPage(Throwable forError, List<Throwable> otherErrors) {
    UnhandledExceptionLogger logger = new UnhandledExceptionLogger(forError);
    otherErrors.forEach(logger::withError);
    return logger.asRender().getAsString();
  }

  /**
   * The first queued event sets the window; a later event from another window is accepted only
   * right after a PostOnChangeEvent, where the loop stops. Example: [A(main), PostOnChange(main),
   * B(popup)] yields main; [A(main), B(popup)] with A not a PostOnChangeEvent throws. No events
   * yields MAIN.
   */
  private static void setupCurrentWindowForRequest(WebRequestInfo requestInfo) {
    WidgetEvent[] queuedEvents = requestInfo.getQueuedEvents();
    FrameId frame = null;
    for (int i = 0; i < queuedEvents.length; i++) {
      WidgetEvent queuedEvent = queuedEvents[i];
      Location location = queuedEvent.getWidgetSource().getLocation();
      if (frame == null) {
        frame = location.getWindow();
      }
      else if (!frame.equals(location.getWindow())) {
        // events queued from a different window are only accepted right after a PostOnChangeEvent
        if (!(queuedEvents[i - 1] instanceof PostOnChangeEvent)) {
          throw new IllegalStateException("Should not happen.  Events queued for different windows");
        }
        break;
      }
    }
    requestInfo.setCurrentWindow(frame == null ? FrameId.MAIN : frame);
  }

  private Widget findWidgetByRenderId(final String renderId) {
    // Matches only Widget elements whose render id equals the requested one.
    PCFElementFindCriteria viewRootFindCriteria = pcfElement -> pcfElement instanceof Widget && renderId.equals(((Widget) pcfElement).getRenderId());
    return PLDependencies.getNavigator().findWidgetByRenderId(renderId, viewRootFindCriteria);
  }

  /**
   * Records nothing unless PerfAnalyzer is enabled and the request has a non-negative monitoring
   * id.
   */
  private void savePerfAnalyzerInfo(WebRequestInfo requestInfo) {
    if (PerfAnalyzer.isEnabled()) {
      int serverResponseId = RequestAttributeUtil.getRequestIdForMonitoring();
      if (serverResponseId < 0)
        return;

      int serverDuration = RequestAttributeUtil.getMillisSinceServerRequestStarts().intValue();
      int charsWritten = requestInfo.responseSize();
      Location topLocation = PLDependencies.getNavigator().getTopLocation();
      // Exit points are identified by their own id, other locations by their screen's scope id.
      String pageId = topLocation instanceof ExitPoint ? topLocation.getId() : topLocation.getScreen().getScopeId();
      String actionName = ServerResponseCache.getCachedActionName();
      // Cleared after reading so the action name does not carry over to the next response.
      ServerResponseCache.clearCachedActionName();
      WebServerResponse webServerResponse = new WebServerResponse(serverResponseId, pageId, actionName == null ? pageId : actionName, serverDuration, charsWritten);
      ServerResponseCache.put(webServerResponse);
    }
  }

}
