/*
 * WebControllerImpl runs each web UI request end to end and serves as the per-thread access point
 * to that request's state. handleRequest stores a WebRequestInfo in a ThreadLocal. When multiple
 * tabs are allowed and the request has no navigator index, it redirects. Otherwise it tags the
 * request with a traceability ID and, inside a profiling block, passes it to the first registered
 * handler that accepts it. Any Throwable becomes a JSON or HTML error page. The finally block
 * releases per-request state, may invalidate the session, and clears the ThreadLocal, so the
 * accessor methods only return request data while a request is in progress on the calling thread.
 */
package com.elnovio.pl.web.controller;

import com.google.common.base.Strings;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.commons.system.smoketest.PLSmokeTestScriptManager;
import com.elnovio.modules.path.ResourceLocatorFinder;
import com.elnovio.pl.logging.PLTraceabilityUtils;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.websocket.WebSocketSessionManager;
import com.elnovio.pl.web.auth.LoginPage;
import com.elnovio.pl.web.controller.autocomplete.AutocompleteWebRequestHandler;
import com.elnovio.pl.web.controller.document.BaseDocumentContentsHandler;
import com.elnovio.pl.web.controller.document.DownloadStatusHandler;
import com.elnovio.pl.web.controller.embedded.EmbeddedWidgetUpdateRequestHandler;
import com.elnovio.pl.web.controller.fileupload.FileUploadHandler;
import com.elnovio.pl.web.controller.keepalive.KeepAliveRequestHandler;
import com.elnovio.pl.web.controller.lifecycle.LifecycleRequestHandler;
import com.elnovio.pl.web.controller.lifecycle.RenderStep;
import com.elnovio.pl.web.controller.ondemand.OnDemandElementHandler;
import com.elnovio.pl.web.controller.progressinput.ProgressInputWebRequestHandler;
import com.elnovio.pl.web.controller.request.WebRequestWrapper;
import com.elnovio.pl.web.controller.request.WebRequestWrapperFactory;
import com.elnovio.pl.web.controller.supplemental.SupplementalRequestHandler;
import com.elnovio.pl.web.controller.template.TemplatePanelUpdateRequestHandler;
import com.elnovio.pl.web.internaltools.profiler.ProfilingBlock;
import com.elnovio.pl.web.listview.cell.SumValueRequestHandler;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.Navigator;
import com.elnovio.pl.web.render.html.BaseURLBuilderImpl;
import com.elnovio.pl.web.util.UnhandledExceptionLogger;
import com.elnovio.pl.web.value.reflect.ReflectionWebRequestHandler;

import gw.api.system.PLConfigParameters;
import gw.logging.MDCContextUpdater;
import gw.logging.TraceabilityIDCreationPoint;
import gw.pl.logging.LoggerCategory;
import gw.util.concurrent.LockingLazyVar;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.json.simple.JSONObject;
import org.slf4j.Logger;

public abstract class WebControllerImpl implements WebController
{
  protected static final String CACHE_CONTROL_HEADER = "Cache-Control";
  /**
   * Evaluated once when the class loads. If the servlet API's HttpServletResponse has no
   * setCharacterEncoding method, setupRequestInfo skips setting the response encoding instead of
   * failing.
   */
  private static final boolean CAN_SET_RESPONSE_ENCODING = canSetResponseEncoding();

  /**
   * Registration order is the lookup order, because findAppropriateRequestHandler returns the
   * first match. Product handlers come first and LifecycleRequestHandler comes last.
   */
  private List<WebRequestHandler> _requestHandlers = new ArrayList<WebRequestHandler>();

  /**
   * Maps every language to a resource sub-path that starts and ends with "/". It is built by init
   * from the locale factory and the servlet context root, and read by getLocalizedResourcesDir.
   */
  private LockingLazyVar<Map<GWLanguage, String>> _localeDirMap = new LockingLazyVar<Map<GWLanguage, String>>()
  {
    protected Map<GWLanguage, String> init()
    {
      GWLanguage defaultLanguage = MetadataDependencies.getLocaleFactory().getDefaultLanguage();

      File rootResourcesDir = new File(ResourceLocatorFinder.get().getServletContextRoot(), PLConfigParameters.WebResourcesDir.getValue());

      String defaultLanguageDirPath = getLanguageDirPath(rootResourcesDir, defaultLanguage);

      return MetadataDependencies.getLocaleFactory().getAllLanguages().stream().collect(Collectors.toMap(Function.identity(),
        language -> {
          String langDir = getLanguageDirPath(rootResourcesDir, language);
          return Strings.isNullOrEmpty(langDir) ? defaultLanguageDirPath : langDir;
        }));
    }

    // Descends one directory per underscore-separated code segment and stops at the first segment
    // with no directory. For example, with code "en_US", a "resources/en" directory and no
    // "resources/en/US", the result is "/en/". If "en" is also missing, the result is "/".
    private String getLanguageDirPath(File rootResourcesDir, GWLanguage language)
    {
      String[] code = language.getCode().split("_");
      File localeResourcesDir = rootResourcesDir;
      StringBuilder targetDir = new StringBuilder("/");
      for (String codeElement : code)
      {
        File nextResourcesDir = new File(localeResourcesDir, codeElement);
        if (!nextResourcesDir.exists())
        {
          // Stopping here ensures a deeper segment is appended only when every parent segment
          // exists as a directory.
          break;
        }
        targetDir.append(codeElement).append("/");
        localeResourcesDir = nextResourcesDir;
      }
      return targetDir.toString();
    }
  };

  /**
   * Relative entries are resolved against the process working directory, and absolute entries are
   * kept unchanged. Input order is preserved.
   */
  private static List<String> normalizeSmokeTestDirs(List<String> smokeTestScriptDirsList)
  {
      List<String> retList = new ArrayList<String>();
      for (String dirPrefix : smokeTestScriptDirsList)
      {
        File dir = new File(dirPrefix);
        if (!dir.isAbsolute())
          retList.add(dir.getAbsolutePath());
        else
          retList.add(dirPrefix);
      }
      return retList;
  }

  /**
   * Holds the WebRequestInfo of the request running on the current thread. It is set by
   * setupRequestInfo or setupRequestInfoWithNullResponse and must be cleared afterwards, because
   * servlet threads are reused.
   */
  private ThreadLocal _requestInfo = new ThreadLocal();

  public WebControllerImpl()
  {
    // This runs before the built-in handlers are added, so product handlers win the first-match
    // search. It is called from this constructor, so a subclass override runs before the
    // subclass's own field initializers.
    addProductSpecificRequestHandlers();
    addRequestHandler(new BaseDocumentContentsHandler());
    addRequestHandler(new FileUploadHandler());
    addRequestHandler(new SupplementalRequestHandler());
    addRequestHandler(new AutocompleteWebRequestHandler());
    addRequestHandler(new ProgressInputWebRequestHandler());
    addRequestHandler(new ReflectionWebRequestHandler());
    addRequestHandler(new TemplatePanelUpdateRequestHandler());
    addRequestHandler(new EmbeddedWidgetUpdateRequestHandler());
    addRequestHandler(new OnDemandElementHandler());
    addRequestHandler(new SumValueRequestHandler());
    addRequestHandler(new DownloadStatusHandler());
    addRequestHandler(new KeepAliveRequestHandler());
    addRequestHandler(new LifecycleRequestHandler());
  }

  protected void addProductSpecificRequestHandlers()
  {
    // optional hook
  }

  /**
   * Appends without checking for duplicates. A duplicate is harmless because only the first
   * matching handler is ever used.
   */
  protected void addRequestHandler(WebRequestHandler requestHandler)
  {
    _requestHandlers.add(requestHandler);
  }

  public void handleRequest(final HttpServletRequest request, final HttpServletResponse response)
  {
    // This is enabling double-byte encoding everywhere, in all incoming requests

    /*
     * Setup thread local information storage for the session and to make it easier pass information around
     * (instead of just the request) NOTE: this function must be called before any other processing can happen.
     */
    final WebRequestInfo requestInfo = setupRequestInfo(request, response);
    // Logging happens after setupRequestInfo, which must come first so the UTF-8 request encoding
    // is applied before parameters are read.
    logServerRequest(request);

    try
    {
      // The redirect keeps the original query string after the index. For example, "/app/x?a=1"
      // with navigator index 3 becomes "/app/x?__navigator_index=3&a=1". The return statement
      // still runs the finally block.
      if (PLConfigParameters.AllowMultipleTabs.getValue() && request.getParameter("__navigator_index") == null)
      {
        // initialize a Navigator object
        requestInfo.getSession().getNavigator(requestInfo);

        String params = request.getQueryString();

        response.sendRedirect(request.getRequestURI() + "?" + "__navigator_index" + "="
                                      + requestInfo.getSession().getNavigatorIndex() + (params == null ? "" : "&" + params));
        return;
      }
      // Uses the caller's X-Correlation-ID header when one is present. Closing the updater through
      // try-with-resources removes the ID from the logging context after processing.
      try (MDCContextUpdater contextUpdater = PLTraceabilityUtils.getTraceabilityIDMDCContextUpdater(
              PLTraceabilityUtils.getTraceabilityIDPluginWrapper().withTraceabilityID(
                      TraceabilityIDCreationPoint.WEB_UI, Optional.ofNullable(request.getHeader("X-Correlation-ID")))))
      {

        // Echoes the traceability ID to the client so its logs can be matched with server logs.
        response.setHeader("X-Correlation-ID", contextUpdater.getMDCValue("traceabilityID"));
        processWithProfilingHouseKeeping(requestInfo, request);
      }

    }
    catch (Throwable t)
    {
      /*
       * Just a safety catch thrown in for a potentially bad error
       */
      handleUnhandledException(t, request, response);
    }
    finally
    {
      // Blow away the navigator corresponding to the current Url, since this request is done
      ((WebRequestInfo) _requestInfo.get()).getSession().clearNavigatorIndex();
      // The navigator index is cleared first, while the thread-local request info is still set.
      requestInfo.finishProcessing();

      // Invalidate the session if the request ended on the default login entry point
      HttpSession endSession = request.getSession(false);
      // This goes through the registered controller's getCurrentWindow, which dereferences the
      // thread-local request info. That is why clearRequestInfo runs only at the end of this
      // block.
      boolean haveSession = PLDependencies.getWebController().getCurrentWindow() != null;
      if (endSession != null && haveSession)
      {
        // The session is invalidated only when the request ends on a LoginPage that is the default
        // entry point. Its websocket session is removed before invalidation.
        Location topLocation = getNavigator().getTopLocation();
        if ((topLocation instanceof LoginPage) &&
            ((LoginPage) topLocation).isDefaultEntryPoint())
        {
          WebSocketSessionManager.removeSession(endSession);
          endSession.invalidate();
        }
      }

      // Release resources that were created temporarily to handle this request only
      requestInfo.freeTemporaryResources();

      // This must be the last step. Otherwise a later request on the same pooled thread would find
      // stale info, and setupRequestInfo would log an error.
      clearRequestInfo();
    }
  }

  /**
   * Handler lookup and execution happen inside the session profiler's block. getTopLocation lets
   * the profiler label the block with the main frame's top location.
   */
  private void processWithProfilingHouseKeeping(final WebRequestInfo requestInfo, final HttpServletRequest request) throws IOException
  {
    // Make an entry in the profiling stack
    requestInfo.getSession().getWebProfiler().profilingBlock(new ProfilingBlock()
    {
      public void run() throws IOException
      {
        WebRequestHandler requestHandler = findAppropriateRequestHandler(requestInfo);
        if (requestHandler != null)
        {
          requestHandler.handleRequest(requestInfo);
        }
        else
        {
          // When no handler matches, the request is only logged, and nothing is written to the
          // response here.
          LoggerCategory.CONFIG.error("No handler found for request! Url: " + request.getRequestURL().toString());
        }
      }

      public Location getTopLocation()
      {
        return requestInfo.getSession().getNavigator(requestInfo).getFrame(FrameId.MAIN).getTopLocation();
      }
    });
  }

  /**
   * POST requests receive a JSON error and all other methods receive basic HTML. If writing either
   * response throws IOException, both the original and the IO exception are logged.
   */
  private void handleUnhandledException(Throwable t, HttpServletRequest request, HttpServletResponse response)
  {
    String method = request.getMethod();

    UnhandledExceptionLogger unhandledExceptionLogger = new UnhandledExceptionLogger(t)
            .asUncaught()
            .withReloadButton();

    // Only a UserDisplayableException has its own message shown to the user. Other throwables use
    // the logger's default text.
    if (t instanceof UserDisplayableException)
    {
      unhandledExceptionLogger.withMessage(t.getMessage());
    }

    try
    {
      if ("POST".equals(method))
      {
        writeJsonResponse(unhandledExceptionLogger, response);
      }
      else
      {
        writeHtmlResponse(unhandledExceptionLogger, response);
      }
    }
    catch (IOException e)
    {
      // log original error
      PLLoggerCategory.UI.error("Unhandled web UI exception", t);
      // log IO error
      PLLoggerCategory.UI.error("Unhandled web IO exception", e);
    }
  }

  private void writeJsonResponse(UnhandledExceptionLogger unhandledExceptionLogger, HttpServletResponse response) throws IOException
  {
    JSONObject serverErrorJSON = unhandledExceptionLogger
            .asFullPage()
            .getAsJson();

    response.setHeader("Content-Type", "application/json;charset=utf-8");
    serverErrorJSON.writeJSONString(response.getWriter());
  }

  private void writeHtmlResponse(UnhandledExceptionLogger unhandledExceptionLogger, HttpServletResponse response) throws IOException
  {
    PrintWriter writer = response.getWriter();
    writer.print(unhandledExceptionLogger.getAsBasicHtml());
  }

  /**
   * Linear search in registration order. Returns null when no handler accepts the request, and
   * handleRequest only logs that case.
   */
  protected WebRequestHandler findAppropriateRequestHandler(WebRequestInfo requestInfo)
  {
    for (WebRequestHandler requestHandler : _requestHandlers)
    {
      if (requestHandler.shouldHandleRequest(requestInfo))
      {
        return requestHandler;
      }
    }
    return null;
  }

  public WebSession getSession()
  {
    WebRequestInfo requestInfo = getRequestInfo();
    return requestInfo == null ? null : requestInfo.getSession();
  }

  /**
   * Returns null outside a request or when the request info has no session. Otherwise the session
   * resolves the navigator for this request.
   */
  public Navigator getNavigator()
  {
    WebRequestInfo requestInfo = getRequestInfo();
    WebSession session = requestInfo == null ? null : requestInfo.getSession();
    return session == null ? null : session.getNavigator(requestInfo);
  }

  public WebRequestWrapper getRequest()
  {
    WebRequestInfo requestInfo = getRequestInfo();
    if (requestInfo != null)
    {
      return requestInfo.getRequestWrapper();
    }
    return null;
  }

  public HttpServletResponse getResponse()
  {
    WebRequestInfo requestInfo = getRequestInfo();
    if (requestInfo != null)
    {
      return requestInfo.getResponse();
    }
    return null;
  }

  /**
   * No null check: calling this outside a request throws NullPointerException. The same
   * precondition applies to setCurrentWindow and getBaseURL.
   */
  public FrameId getCurrentWindow()
  {
    return getRequestInfo().getCurrentWindow();
  }

  public void setCurrentWindow(FrameId window)
  {
    getRequestInfo().setCurrentWindow(window);
  }

  public String getBaseURL()
  {
    HttpServletRequest req = getRequest().getRequest();
    return BaseURLBuilderImpl.getInstance().getApplicationBaseURL(req);
  }

  public void disableNormalRendering()
  {
    LifecycleRequestHandler.skipOnly(RenderStep.class);
  }


  /**
   * The request encoding is set before the request is wrapped, because the servlet API ignores it
   * once parameters have been read. A failure to set it is only logged, and processing continues
   * with the container's default encoding.
   */
  public WebRequestInfo setupRequestInfo(HttpServletRequest request, HttpServletResponse response)
  {
    try
    {
      request.setCharacterEncoding("UTF-8");
      if (CAN_SET_RESPONSE_ENCODING)
      {
        response.setCharacterEncoding("UTF-8");
      }
    }
    catch (Throwable e)
    {
      PLLoggerCategory.UI.warn("Failed to change HTTP request/response encoding", e);
    }
    WebRequestWrapper requestWrapper = WebRequestWrapperFactory.build(request);
    WebRequestInfo requestInfo = new WebRequestInfoImpl(requestWrapper, response);
    // A leftover value means an earlier request on this thread was not cleared. It is logged and
    // then overwritten.
    if (_requestInfo.get() != null)
    {
      PLLoggerCategory.UI.error("Internal: Expected request info to be null, but was " + _requestInfo.get().toString());
    }
    _requestInfo.set(requestInfo);
    RequestAttributeUtil.monitorRequest();
    return requestInfo;
  }

  /**
   * Unlike setupRequestInfo, this sets no encoding, performs no stale-value check and does not
   * call monitorRequest. The response is null, so callers must not write output and must clear the
   * info afterwards.
   */
  public WebRequestInfo setupRequestInfoWithNullResponse(WebRequestWrapper wrapper)
  {
    WebRequestInfo requestInfo = new WebRequestInfoImpl(wrapper, null);
    _requestInfo.set(requestInfo);
    return requestInfo;
  }

  /**
   * Identical in effect to clearRequestInfo.
   */
  public void clearWebRequestInfo()
  {
    _requestInfo.set(null);
  }

  public WebRequestInfo getRequestInfo()
  {
    return (WebRequestInfo) _requestInfo.get();
  }

  public void clearRequestInfo()
  {
    _requestInfo.set(null);
  }

  public void setRequiredDynamicHeaders(HttpServletResponse response)
  {
    response.setHeader(CACHE_CONTROL_HEADER, "maxage=1");
  }

  /*
   * Get the directory used by the web controller
   */
  public String getResourcesDir()
  {
    return PLConfigParameters.WebResourcesDir.getValue();
  }

  public String getLocalizedResourcesDir()
  {
    // If the current language has no entry, an empty suffix is used. For example, a
    // WebResourcesDir of "resources" with the mapped path "/en/" gives "resources/en/", while a
    // missing entry gives just "resources".
    String languageSpecificDirectory = _localeDirMap.get().get(MetadataDependencies.getCurrentLocaleProvider().getCurrentLanguage());
    languageSpecificDirectory = languageSpecificDirectory != null ? languageSpecificDirectory : "";
    return getResourcesDir() + languageSpecificDirectory;
  }

  /**
   * Matches by method name only, via reflection on the public methods, without checking parameter
   * types.
   */
  private static boolean canSetResponseEncoding()
  {
    Method[] methods = HttpServletResponse.class.getMethods();
    for (int i = 0; i < methods.length; i++)
    {
      Method method = methods[i];
      if ("setCharacterEncoding".equals(method.getName()))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * StringTokenizer skips empty tokens, so "a,,b" yields two directories, "a" and "b". Tokens are
   * not trimmed, so " b" keeps its leading space. A null parameter results in an empty array being
   * passed to init.
   */
  public void start() throws Exception
  {
    String smokeTestScriptDirs = PLConfigParameters.SmokeTestScriptDirs.getValue();
    List<String> smokeTestScriptDirsList = new ArrayList<String>();
    if (smokeTestScriptDirs != null)
    {
      StringTokenizer tokenizer = new StringTokenizer(smokeTestScriptDirs, ",");
      while (tokenizer.hasMoreTokens())
      {
        String smokeTestScriptDir = tokenizer.nextToken();
        smokeTestScriptDirsList.add(smokeTestScriptDir);
      }
    }
    smokeTestScriptDirsList = normalizeSmokeTestDirs(smokeTestScriptDirsList);
    String scriptDirs[] = smokeTestScriptDirsList.toArray(new String[smokeTestScriptDirsList.size()]);
    PLSmokeTestScriptManager.init(scriptDirs);

  }

  /**
   * Resets the base URL builder, so a restart recomputes the application base URL.
   */
  public void stop() throws Exception
  {
    PLSmokeTestScriptManager.init(null);
    BaseURLBuilderImpl.reset();
  }

  private void logServerRequest(HttpServletRequest request)
  {
    Logger logger = PLLoggerCategory.UI_REQUEST;

    // Parameter dumping happens only in dev server mode with debug logging enabled, so other
    // configurations skip building these strings.
    if (PLDependencies.getServerMode().isDev() && logger.isDebugEnabled())
    {
      logger.debug("=== Web Controller: Incoming request: " + request.getPathInfo() + " ===");
      Map<String, String[]> parameters = request.getParameterMap();
      // Sorting the names makes the log output order stable across requests.
      SortedSet<String> sortedParameterKeys = new TreeSet<String>(parameters.keySet());
      for (String parameter : sortedParameterKeys)
      {
        String[] values = parameters.get(parameter);
        logger.debug("  " + parameter + "|> " + (values == null ? "<NONE>" : StringUtils.join(values, ", ")));
      }
      logger.debug("====================================");
    }
  }

}
