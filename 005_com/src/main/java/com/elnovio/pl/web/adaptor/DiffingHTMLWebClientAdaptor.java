/*
 * Produces the HTTP response for a web request and applies posted form values before it.
 * processRequest makes sure the main frame has a content location. On POST it walks the global
 * widgets and each active location's top widgets depth-first, handing every visible widget to its
 * update handler, then picks the current window from the queued events. render then writes either
 * a whole page, JSON for one widget named by the render-target parameter, or JSON listing only the
 * body parts that differ from the tree cached in the session, and writes an error page if anything
 * throws.
 */
package com.elnovio.pl.web.adaptor;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.elnovio.commons.performance.PerfAnalyzer;
import com.elnovio.commons.performance.web.datum.WebServerResponse;
import com.elnovio.pl.system.dependency.PLDependencies;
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
import com.elnovio.pl.web.controller.request.WebRequestWrapper;
import com.elnovio.pl.web.controller.timing.ServerResponseCache;
import com.elnovio.pl.web.navigation.EntryPoint;
import com.elnovio.pl.web.navigation.ExitPoint;
import com.elnovio.pl.web.navigation.Forward;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.LocationStack;
import com.elnovio.pl.web.navigation.Navigator;
import com.elnovio.pl.web.navigation.NavigatorImpl;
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
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONObject;

/**
 * The single shared instance is reached through INSTANCE, and the private constructor keeps other
 * code from creating more.
 */
public class DiffingHTMLWebClientAdaptor implements WebClientAdaptor
{
  /**
   * A non-empty value of this request parameter names the render ID of the one widget to
   * re-render.
   */
  public static final String RENDER_TARGET_PARAM = "__renderTarget";
  /**
   * The adaptor is built lazily on first access through LockingLazyVar; the field itself is public
   * and not final.
   */
  public static LockingLazyVar<DiffingHTMLWebClientAdaptor> INSTANCE = LockingLazyVar.make(DiffingHTMLWebClientAdaptor::new);

  private DiffingHTMLWebClientAdaptor()
  {
  }

  /**
   * ENTRY POINT for generating response.
   */
  @Override
  public void render(WebRequestInfo requestInfo) throws IOException
  {
    // The content type is chosen here from the method and parameters first; the later branches may
    // replace it with JSON before they write anything.
    setContentType(requestInfo);
    // Render-step destination caching stays on only while rendering; the finally block turns it
    // off again even after a failure.
    requestInfo.getRenderStepDestinationCache().setCaching(true);
    // A fresh store collects the values rendered in this request; it replaces the session's store
    // only after the full-page, targeted or diff path has written its output.
    RenderedValuesStore renderedValuesStore = new RenderedValuesStore();
    RenderContext context = makeRenderContext(requestInfo, renderedValuesStore);

    try
    {
      renderResponse(requestInfo, context, renderedValuesStore);
    }
    catch (Throwable throwable)
    {
      // On any Throwable, the error page is built from the thrown error plus the throwables on the
      // top location's messages, before the main frame is cleared and the navigator is sent back
      // to the start location.
      Navigator navigator = PLDependencies.getNavigator();
      String errorPage = getErrorPage(throwable, getOtherErrors(navigator));
      navigator.getFrame( FrameId.MAIN ).clear();
      goToStartLocation(navigator, requestInfo);
      // A GET gets the error page HTML as is; a POST gets it wrapped in a JSON object under
      // "errorpage", with the content type switched to JSON.
      if (!requestInfo.getRequestWrapper().isPost())
      {
        requestInfo.getResponseWriter().write(errorPage);
      }
      else
      {
        setContentType(requestInfo, "application/json");
        JSONObject targetObj = new JSONObject();
        targetObj.put("errorpage", errorPage);
        requestInfo.getResponseWriter().write(targetObj.toString());
      }
      return;
    }
    finally
    {
      // Runs both after success and after the early return from the catch block.
      requestInfo.getRenderStepDestinationCache().setCaching(false);
      savePerfAnalyzerInfo(requestInfo);
    }
  }

  /**
   * Gives the throwable of each message on the top location, in message order, or an empty list
   * when there is no top location.
   */
  private List<Throwable> getOtherErrors(Navigator navigator)
  {
    Location<?> topLocation = navigator.getTopLocation();
    if( topLocation == null )
    {
      return Collections.emptyList();
    }
    else
    {
      return topLocation.getMessages().stream()
        .map(WebMessage::getThrowable)
        .collect(Collectors.toList());
    }
  }

  /**
   * A full-page refresh is handled alone and returns. Otherwise a targeted render is tried, and if
   * it declines, a diff render against the session cache follows.
   */
  protected void renderResponse(WebRequestInfo requestInfo, RenderContext renderContext, RenderedValuesStore renderedValuesStore) throws IOException
  {
    if (renderContext.isFullPageRefresh())
    {
      // entire page reset
      HtmlPart rootHtmlPart = renderContext.renderUsingRenderer(TopLevelRenderer::new);
      rootHtmlPart.write(requestInfo.getResponseWriter());
      // Only the body subtree is cached, not the whole root; get() throws NoSuchElementException
      // if no part has the ID "gw-body", and render's catch then handles it.
      HtmlPart bodyHtmlPart = findPartById("gw-body", rootHtmlPart).get();
      cacheFullRender(requestInfo.getSession(), bodyHtmlPart, renderedValuesStore);
      return;
    }

    if (!handleAsTargetedRender(requestInfo, renderContext, renderedValuesStore))
    {
      handleAsFullDiffRender(requestInfo, renderContext, renderedValuesStore);
    }
  }

  protected RenderContext makeRenderContext(WebRequestInfo requestInfo, RenderedValuesStore renderedValuesStore)
  {
    // The last constructor argument is true exactly when the request is not a POST.
    return new RenderContext(WebTemplateFinderImpl.get(), new SecurityContextImpl(requestInfo), renderedValuesStore, requestInfo.getUserPreferences(), !requestInfo.getRequestWrapper().isPost());
  }

  /**
   * A GET gets text/html. A POST gets text/plain when a download is flagged and application/json
   * when eventTarget is non-empty, with JSON winning if both hold. Every POST also gets the
   * nosniff header.
   */
  protected void setContentType(WebRequestInfo requestInfo)
  {
    String method = requestInfo.getRequestWrapper().getRequest().getMethod();
    String contentType = "text/html";

    if (method.equals("POST"))
    {
      if (RequestAttributeUtil.isDownload())
      {
        contentType = "text/plain";
      }
      String eventTarget = requestInfo.getRequestWrapper().getParameterValue("eventTarget");
      if (eventTarget != null && !eventTarget.isEmpty())
      {
        contentType = "application/json";
      }
      requestInfo.getResponse().setHeader("X-Content-Type-Options", "nosniff");
    }

    setContentType(requestInfo, contentType);
  }

  protected void setContentType(WebRequestInfo requestInfo, String contentType)
  {
    // The UTF-8 charset is always appended, e.g. "application/json" becomes "application/json;
    // charset=utf-8".
    requestInfo.getResponse().setHeader("Content-Type", contentType + "; charset=utf-8");
  }

  /**
   * Returns false without writing anything when the parameter is missing or empty or no widget has
   * that render ID, so the caller falls back to the diff render.
   */
  private boolean handleAsTargetedRender(WebRequestInfo requestInfo, RenderContext renderContext, RenderedValuesStore renderedValuesStore) throws IOException
  {
    String renderTarget = Strings.emptyToNull(requestInfo.getRequestWrapper().getParameterValue(RENDER_TARGET_PARAM));
    if (renderTarget == null)
    {
      return false;
    }

    Widget widgetToRender = findWidgetByRenderId(renderTarget);
    if (widgetToRender == null)
    {
      return false;
    }

    setContentType(requestInfo, "application/json");
    Location location = widgetToRender.getLocation();
    // A widget without a location is rendered as part of the MAIN window.
    requestInfo.setCurrentWindow(location != null ? location.getWindow() : FrameId.MAIN);
    WebSession session = requestInfo.getSession();
    // Deferred means the widget defers child generation and has not generated them yet; the check
    // is taken before the next line generates the children.
    boolean isDeferredRender = widgetToRender.isDeferGeneratingChildren() && !widgetToRender.hasGeneratedChildren();
    widgetToRender.generateChildrenIfHaveNot();
    widgetToRender.preRender(null);
    // A deferred widget answers with a JSON object holding its children's HTML; any other widget
    // answers with a targets document holding one replacement part.
    if (isDeferredRender)
    {
      requestInfo.getResponseWriter().write(
                        renderDeferredChildren(renderTarget, renderContext.renderDeferredChildren(widgetToRender))
                                .toString());
    }
    else
    {
      HtmlPart replacementPart = renderContext.renderWidget(widgetToRender);
      renderTargets(requestInfo.getResponseWriter(), ImmutableList.of(replacementPart));
    }
    // The new store first takes in the session's values, so the values of widgets not rendered in
    // this request are carried over into the store that replaces the session's.
    renderedValuesStore.copyValuesFrom(session.getRenderedValuesStore());
    // update rendered model values store if model values have changed
    session.setRenderedValuesStore(renderedValuesStore);
    return true;
  }

  /**
   * The whole page tree is rendered, but only its body is used. With an empty session cache the
   * body HTML is written as is, without switching to JSON; otherwise only the changed parts go out
   * as JSON. Either way the new body tree becomes the cached one.
   */
  private void handleAsFullDiffRender(WebRequestInfo requestInfo, RenderContext renderContext, RenderedValuesStore renderedValuesStore) throws IOException
  {
    WebSession session = requestInfo.getSession();
    HtmlRenderCache cachedHtmlRenderCache = session.getCachedRenderTree();
    HtmlPart rootHtmlPart = renderContext.renderUsingRenderer(TopLevelRenderer::new);
    HtmlPart bodyHtmlPart = findPartById("gw-body",rootHtmlPart).get();
    if (cachedHtmlRenderCache.isEmpty())
    {
      bodyHtmlPart.write(requestInfo.getResponseWriter());
    }
    else
    {
      Set<String> refreshTargets = getRefreshTargets(requestInfo.getRequestWrapper());
      // The tracker gets the previously rendered values, access to all posted parameter values and
      // the reset target, and parts it reports as changed on the client are sent even when their
      // HTML matches the cache.
      List<HtmlPart> changedTargets = cachedHtmlRenderCache.findDifferences(bodyHtmlPart,
                      new ClientChangeTrackerImpl(session.getRenderedValuesStore(), requestInfo.getRequestWrapper()::getAllParameterValues, ImmutableSet.copyOf(refreshTargets)));
      setContentType(requestInfo, "application/json");
      renderTargets(requestInfo.getResponseWriter(), changedTargets);
    }
    cacheFullRender(session, bodyHtmlPart, renderedValuesStore);
  }

  private void cacheFullRender(WebSession session, HtmlPart rootHtmlPart, RenderedValuesStore renderedValuesStore)
  {
    // Writing resets the cache buffers, so the previous tree is replaced; the store swap below
    // makes this request's values the baseline for the next diff.
    session.getCachedRenderTree().write(rootHtmlPart);
    // update rendered model values store if model values have changed
    session.setRenderedValuesStore(renderedValuesStore);
  }


  /**
   * Spot the HtmlPart in the tree with the given render ID
   *
   * @param renderId the render ID
   * @param rootPart the HtmlPart tree to search
   * @return Optional containing the subtree rooted at the part with the given ID if found, else an empty Optional
   */
  private Optional<HtmlPart> findPartById(String renderId, HtmlPart rootPart)
  {
    // Depth-first pre-order search, where the first match wins, so a duplicate ID deeper down or
    // in a later sibling is never returned.
    if (renderId.equals(rootPart.getRenderId()))
    {
      return Optional.of(rootPart);
    }
    if (rootPart.getChildren().size() > 0)
    {
      for (HtmlPart child : rootPart.getChildren())
      {
        Optional<HtmlPart> childMatch = findPartById(renderId, child);
        if (childMatch.isPresent())
        {
          return childMatch;
        }
      }
    }
    return Optional.empty();
  }

  /**
   * Write into the writer a JSON document which itemizes the specified HTML parts.
   *
   * @param writer writer to render into
   * @param targetsToRender replacement parts, each written with its render ID and content
   */
  private void renderTargets(Writer writer, List<HtmlPart> targetsToRender) throws IOException
  {
            // Output has the form {"targets":[{"id":"...","content":"..."}, ...]}; the content
            // goes through JsonStringAppendable wrapping the same writer, while the ID and the
            // punctuation are written directly. An empty list gives {"targets":[]}.
            writer.write("{\"targets\":[");
    JsonStringAppendable jsonStringAppendable = new JsonStringAppendable(writer);
    boolean first = true;
    for (HtmlPart htmlPart : targetsToRender)
    {
      if (first)
      {
        first = false;
      }
      else
      {
                writer.write(44);     //,
      }
            writer.write("{\"id\":\"");
            writer.write(htmlPart.getRenderId());
            writer.write("\",\"content\":\"");
      htmlPart.write(jsonStringAppendable);
            writer.write("\"" + "}");
    }
    writer.write("]}");
  }

  /**
   * childContent joins each part's HTML in list order; isEmptyContent is true when that text is
   * empty, e.g. when there are no deferred children.
   */
  private JSONObject renderDeferredChildren(String renderId, List<HtmlPart> deferredChildren)
  {
    JSONObject result = new JSONObject();
    result.put("deferredTarget", renderId);
    StringBuilder builder = new StringBuilder();
    deferredChildren.forEach(p -> p.appendTo(builder));
    result.put("childContent", builder.toString());
    result.put("isEmptyContent", builder.length() == 0);
    return result;
  }

  /**
   * The set holds at most one entry: the resetPreferences value when it is non-empty, otherwise
   * nothing.
   */
  private Set<String> getRefreshTargets(WebRequestWrapper requestWrapper)
  {
    String resetTarget = requestWrapper.getParameterValue( "resetPreferences" );
    Set<String> resetTargets = new HashSet<>();
    if (!Strings.isNullOrEmpty(resetTarget))
    {
      resetTargets.add(resetTarget);
    }
    return resetTargets;
  }

  @Override
  public boolean isTargetedRender(WebRequestInfo requestInfo)
  {
    // Only tests that the parameter is non-empty and does not check that the widget exists, so
    // render may still fall back to the diff path when this returns true.
    return !Strings.isNullOrEmpty(requestInfo.getRequestWrapper().getParameterValue(RENDER_TARGET_PARAM));
  }

  @Override
  public void handleUnauthorizedAjaxRequest(WebRequestInfo requestInfo) throws IOException
  {
    setContentType(requestInfo, "application/json");
    JSONObject response = new JSONObject();
    response.put("loggedOut", true);
    // The JSON reply carries loggedOut true and an entry-point URL built from the controller's
    // base URL and "*".
    response.put("entryPoint", TopLevelRenderer.calculateEntryPointURL(PLDependencies.getWebController().getBaseURL(), "*", false));
    requestInfo.getResponseWriter().write(response.toString());
  }

  @Override
  public void processRequest(WebRequestInfo requestInfo)
  {
    // Runs first, so that a main frame with no content location, or with a Forward on top, is
    // reset to the start location before any updates are applied.
    checkMainStackNotEmpty(requestInfo);

    Navigator navigator = requestInfo.getSession().getNavigator(requestInfo);
    // Widget updates are applied only for POST; a GET goes straight to the window setup.
    if(requestInfo.getRequestWrapper().isPost())
    {
      ValueUpdateContext context = new ValueUpdateContextImpl(requestInfo);
      // handle global components
      Widget[] globalWidgets = navigator.getTopWidgets();
      for (Widget globalWidget: globalWidgets)
      {
        handleWidgetUpdates(FormWidgetUpdateHandlerCache.get(), context, globalWidget, null);
      }

      Iterator activeLocations = WebLifecycleStep.iterateActiveLocations(requestInfo);
      while(activeLocations.hasNext())
      {
        Location location = (Location) activeLocations.next();
        LocationStack currentStack = navigator.getFrame(location.getWindow());
        location.prepareForNewRequest();
        requestInfo.setCurrentWindow(location.getWindow());
        // Apply any new values
        Iterator topWidgets = WebLifecycleStep.iterateTopWidgetsInLocation(location, currentStack.indexOf(location) == (currentStack.size() - 1));
        while (topWidgets.hasNext())
        {
          Widget widget = (Widget)topWidgets.next();
          handleWidgetUpdates(FormWidgetUpdateHandlerCache.get(), context, widget, null);
        }
      }
    }

    setupCurrentWindowForRequest(requestInfo);
  }

  /**
   * The widget's own handler runs first, then the before-children hook, then each child with this
   * widget's editability as parentEditable, then the after-children hook. An invisible widget
   * skips its whole subtree. Top widgets start with a null parentEditable.
   */
  private void handleWidgetUpdates(FormWidgetUpdateHandlerCache handlerFactory, ValueUpdateContext context, Widget<?> rootWidget, Boolean parentEditable)
  {
    // Only update the widget if it's visible
    if (rootWidget.isWidgetVisible(true, null, parentEditable))
    {
      WidgetUpdateHandler<? super Widget> rootWidgetUpdateHandler = handlerFactory.getWidgetUpdateHandler(rootWidget);
      rootWidgetUpdateHandler.handleUpdate(context, rootWidget, parentEditable);

      // Determine widget is editable in the context of the parent
      boolean rootWidgetEditable = rootWidget.isEditable(parentEditable);
      // Let the FormWidgetUpdateHandler do anything it needs to do before advancing down the children
      rootWidgetUpdateHandler.beforeChildrenUpdateHandler(context, rootWidget);

      rootWidget.childrenOfType(Widget.class)
              .forEach(w ->
              {
                handleWidgetUpdates(handlerFactory, context, w, rootWidgetEditable);
              });
      rootWidgetUpdateHandler.afterChildrenUpdateHandler(context, rootWidget);
    }
  }

  protected void checkMainStackNotEmpty(WebRequestInfo requestInfo)
  {
    Navigator navigator = requestInfo.getSession().getNavigator(requestInfo);
    Location topLocation = navigator.getFrame( FrameId.MAIN ).getContentLocationBeforeLocation(null);
    if (topLocation == null || topLocation instanceof Forward)
    {
      topLocation = goToStartLocation(navigator, requestInfo);
      // A login page reached through this reset gets preRender called at once.
      if(topLocation instanceof LoginPage)
      {
        topLocation.preRender();
      }
    }
  }

  private Location goToStartLocation(Navigator navigator, WebRequestInfo requestInfo)
  {
    // The entry point is built from the request's simple URI, and the method returns whatever
    // location is on top after the jump.
    EntryPoint entry = EntryPoint.createEntryPoint(NavigatorImpl.getSimpleURI(requestInfo.getRequestWrapper().getRequest()), true);
    navigator.goStartLocation(entry);
    return navigator.getTopLocation();
  }

  private String getErrorPage(Throwable forError, List<Throwable> otherErrors)
  {
    // The primary throwable seeds the logger, every other error is added to it, and the rendered
    // result becomes the error page text.
    UnhandledExceptionLogger logger = new UnhandledExceptionLogger(forError);
    otherErrors.forEach(logger::withError);
    return logger.asRender().getAsString();
  }

  /**
   * The window comes from the first queued event's location, or MAIN when there are no events. A
   * later event in another window is allowed only if the event before it is a PostOnChangeEvent,
   * and then scanning stops; otherwise IllegalStateException is thrown. E.g. windows A, A, B with
   * the second event a PostOnChangeEvent leaves A.
   */
  protected static void setupCurrentWindowForRequest(WebRequestInfo requestInfo)
  {
    WidgetEvent[] queuedEvents = requestInfo.getQueuedEvents();
    FrameId frame = null;
    for (int i = 0; i < queuedEvents.length; i++)
    {
      WidgetEvent queuedEvent = queuedEvents[i];
      Location location = queuedEvent.getWidgetSource().getLocation();
      if (frame == null)
      {
        frame = location.getWindow();
      }
      else if (!frame.equals(location.getWindow()))
      {
        if (!(queuedEvents[i - 1] instanceof PostOnChangeEvent))
        {
          throw new IllegalStateException("Should not happen.  Events queued for different windows");
        }
        break;
      }
    }
    requestInfo.setCurrentWindow(frame == null ? FrameId.MAIN : frame);
  }

  /**
   * Looks up the widget with the given render ID through the navigator.
   * @param renderId the render ID to look for
   * @return the widget having id
   */
  protected Widget findWidgetByRenderId(final String renderId)
  {
    // The criteria accept only widgets whose own render ID equals the requested one.
    PCFElementFindCriteria viewRootFindCriteria = pcfElement -> pcfElement instanceof Widget && renderId.equals(((Widget) pcfElement).getRenderId());
    return PLDependencies.getNavigator().findWidgetByRenderId(renderId, viewRootFindCriteria);
  }

  private void savePerfAnalyzerInfo(WebRequestInfo requestInfo)
  {
    // Nothing is recorded when PerfAnalyzer is disabled or the monitoring request ID is negative.
    if (PerfAnalyzer.isEnabled())
    {
      int serverResponseId = RequestAttributeUtil.getRequestIdForMonitoring();
      if (serverResponseId < 0)
      {
        return;
      }
      int serverDuration = RequestAttributeUtil.getMillisSinceServerRequestStarts().intValue();
      int charsWritten = requestInfo.responseSize();

      Location topLocation = PLDependencies.getNavigator().getTopLocation();
      // The page ID is the exit point's own ID, or otherwise the scope ID of the top location's
      // screen.
      String pageId = topLocation instanceof ExitPoint ? topLocation.getId() : topLocation.getScreen().getScopeId();

      String actionName = ServerResponseCache.getCachedActionName();
      // The cached action name is read and then cleared, so a later response does not reuse it;
      // without one the page ID doubles as the action name.
      ServerResponseCache.clearCachedActionName();

      WebServerResponse webServerResponse = new WebServerResponse(serverResponseId, pageId,
              actionName == null ? pageId : actionName, // If we have an action name, use that, otherwise, use the page id
              serverDuration, charsWritten);
      ServerResponseCache.put(webServerResponse);
    }
  }

}
