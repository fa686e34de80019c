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
import com.elnovio.pl.web.controller.fileupload.FileUploadHandler;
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

/**
 * Primary controller for the web rendering process.
 */
public abstract class WebControllerImpl implements WebController {
  protected static final String CACHE_CONTROL_HEADER = "Cache-Control";

  /**
   * Checked once when the class loads. If the servlet API offers no setCharacterEncoding on the
   * response, the response encoding is never changed.
   */
  private static final boolean CAN_SET_RESPONSE_ENCODING = canSetResponseEncoding();

  //hold request handlers in order, from most specific to most abstract
  private List<WebRequestHandler> _requestHandlers = new ArrayList<>();

  // Map of languages to their localized web resources directories
  private LockingLazyVar<Map<GWLanguage, String>> _localeDirMap = new LockingLazyVar<Map<GWLanguage, String>>() {
    // Runs on first access of the lazy var. Directories created on disk afterwards are not picked
    // up.
    @Override
    protected Map<GWLanguage, String> init() {
      GWLanguage defaultLanguage = MetadataDependencies.getLocaleFactory().getDefaultLanguage();

      // start by building the directory path of the resources
      File rootResourcesDir = new File(ResourceLocatorFinder.get().getServletContextRoot(), PLConfigParameters.WebResourcesDir.getValue());

      // use the default language to initialize the default directory path
      final String defaultLanguageDirPath = getLanguageDirPath(rootResourcesDir, defaultLanguage);

      // Maps every known language to a directory, falling back to the default language's directory
      // when the lookup yields nothing.
      return MetadataDependencies.getLocaleFactory().getAllLanguages()
              .stream()
              .collect(Collectors.toMap(Function.identity(), language -> {
                String langDir = getLanguageDirPath(rootResourcesDir, language);

                return Strings.isNullOrEmpty(langDir) ? defaultLanguageDirPath : langDir;
              }));
    }

    // Descends one directory per "_"-separated part of the code and stops at the first missing
    // one. The result always starts and ends with "/". Example: for "fr_CA", where root/fr exists
    // but root/fr/CA does not, this gives "/fr/". If root/fr is missing too, it gives "/".
    private String getLanguageDirPath(File rootResourcesDir, GWLanguage language) {
      // split the language code into its locale parts
      String[] code = language.getCode().split("_");

      // build up the language specific directory based on deriving the directory path from the locale
      File localeResourcesDir = rootResourcesDir;
      StringBuilder targetDir = new StringBuilder("/");

      for (String codeElement : code) {
        File nextResourcesDir = new File(localeResourcesDir, codeElement);
        if (!nextResourcesDir.exists()) {
          break;
        }
        targetDir.append(codeElement).append("/");
        localeResourcesDir = nextResourcesDir;
      }

      return targetDir.toString();
    }
  };

  /**  Hook for subclasses to add product-specific request handlers. */
  protected void addProductSpecificRequestHandlers() {}

  /**
   * findAppropriateRequestHandler returns the first handler that accepts a request, so list order
   * is priority. Product-specific handlers go first and override every built-in one.
   * LifecycleRequestHandler is the catch-all. The hook runs inside this constructor, before a
   * subclass's own field initializers have run, so it must not rely on them.
   */
  public WebControllerImpl() {
    //NOTE: order is important here!
    //these are listed in some order of generality
    addProductSpecificRequestHandlers();
    addRequestHandler(new BaseDocumentContentsHandler());
    addRequestHandler(new FileUploadHandler());
    addRequestHandler(new SupplementalRequestHandler());
    addRequestHandler(new AutocompleteWebRequestHandler());
    addRequestHandler(new ProgressInputWebRequestHandler());
    addRequestHandler(new ReflectionWebRequestHandler());                  //should come pretty far down
    addRequestHandler(new TemplatePanelUpdateRequestHandler());
    addRequestHandler(new OnDemandElementHandler());
    addRequestHandler(new SumValueRequestHandler());
    addRequestHandler(new DownloadStatusHandler());
    //this should be last
    addRequestHandler(new LifecycleRequestHandler());
  }

  /**
   * Appends to the end. A handler added after construction sits behind LifecycleRequestHandler and
   * is reached only if that one declines.
   */
  protected void addRequestHandler(WebRequestHandler requestHandler){
    _requestHandlers.add(requestHandler);
  }

  @Override
  public void handleRequest(HttpServletRequest request, HttpServletResponse response) {
    WebRequestInfo requestInfo = setupRequestInfo(request, response);
    logServerRequest(request);

    try {
       // With multiple tabs allowed, a request without a navigator index is redirected to the same
       // URI with one added. getNavigator is called first so the session has an index to report.
       // Example: "/app/x.do?a=1" becomes "/app/x.do?__navigator_index=2&a=1".
       if(PLConfigParameters.AllowMultipleTabs.getValue() && request.getParameter("__navigator_index") == null) {
        requestInfo.getSession().getNavigator(requestInfo);
        String params = request.getQueryString();
        response.sendRedirect(request.getRequestURI() + "?"+ "__navigator_index" + "=" + requestInfo.getSession().getNavigatorIndex()
              + ((params == null) ? "" : "&" + params));
      } else {
         // Reuses the caller's X-Correlation-ID when one is sent, otherwise the plugin creates an
         // ID. It is echoed back in the response header, and the MDC entry is removed when the try
         // block closes.
         try (MDCContextUpdater contextUpdater = PLTraceabilityUtils.getTraceabilityIDMDCContextUpdater(PLTraceabilityUtils
               .getTraceabilityIDPluginWrapper().withTraceabilityID(TraceabilityIDCreationPoint.WEB_UI, Optional.ofNullable(request.getHeader("X-Correlation-ID"))))) {
            response.setHeader("X-Correlation-ID", contextUpdater.getMDCValue("traceabilityID"));
            processWithProfilingHouseKeeping(requestInfo, request);
         }
      }
    } catch (Throwable t) {
      // Catches Errors as well, so the client always gets an error page rather than an empty
      // response.
      handleUnhandledException(t, request, response);
    } finally {
      // just to insure that if we don't log out the session that navigator index
      // will not be retained for the next request
      ((WebRequestInfo) _requestInfo.get()).getSession().clearNavigatorIndex();

      // May invalidate the session if clearSessionAndInvalidateLater was called during the
      // request.
      requestInfo.finishProcessing();

      HttpSession endSession = request.getSession(false);

      // getCurrentWindow and getNavigator read the thread-local request info, so these checks must
      // stay before clearRequestInfo.
      boolean haveSession = PLDependencies.getWebController().getCurrentWindow() != null;

      // If this was the default entry point destination then we also invalidate the session.
      // This should occur after the request is finished processing since we want the session
      // to be valid until the request is completely finished
      if (endSession != null && haveSession) {
        Location topLocation = getNavigator().getTopLocation();
        if (topLocation instanceof LoginPage && ((LoginPage) topLocation).isDefaultEntryPoint()) {
          WebSocketSessionManager.removeSession(endSession);
          endSession.invalidate();
        }
      }

      requestInfo.freeTemporaryResources();
      // Must stay last. Pooled threads would otherwise carry this request into the next one, which
      // setupRequestInfo reports as an error.
      clearRequestInfo();
    }
  }

  private void processWithProfilingHouseKeeping(final WebRequestInfo requestInfo, final HttpServletRequest request)
      throws IOException {
    requestInfo.getSession().getWebProfiler().profilingBlock(new ProfilingBlock() {
      @Override
      public void run() throws IOException {
        // With no matching handler, the problem is only logged and nothing is written to the
        // response.
        WebRequestHandler requestHandler = findAppropriateRequestHandler(requestInfo);
        if (requestHandler != null) {
          requestHandler.handleRequest(requestInfo);
        } else {
          LoggerCategory.CONFIG.error("No handler found for request! Url: " + request.getRequestURL().toString());

        }
      }

      @Override
      public Location getTopLocation() {
        return requestInfo.getSession().getNavigator(requestInfo).getFrame(FrameId.MAIN).getTopLocation();
      }
    });
  }


  /**
   * POST requests get a JSON error body; all other methods get basic HTML. Only a
   * UserDisplayableException exposes its own message. If writing the error fails, both the
   * original and the IO exception are logged.
   */
  private void handleUnhandledException(Throwable t, HttpServletRequest request, HttpServletResponse response) {
    String method = request.getMethod();

    UnhandledExceptionLogger unhandledExceptionLogger = new UnhandledExceptionLogger(t).asUncaught().withReloadButton();
    if (t instanceof UserDisplayableException) {
      unhandledExceptionLogger.withMessage(t.getMessage());
    }

    try {
      if ("POST".equals(method)) {
        writeJsonResponse(unhandledExceptionLogger, response);
      } else {
        writeHtmlResponse(unhandledExceptionLogger, response);
      }
    } catch (IOException e) {
      PLLoggerCategory.UI.error("Unhandled web UI exception", t);
      PLLoggerCategory.UI.error("Unhandled web IO exception", e);
    }
  }

  @SuppressWarnings("unchecked")
  private void writeJsonResponse(UnhandledExceptionLogger logger, HttpServletResponse response) throws IOException {
    JSONObject serverErrorJSON = logger.asFullPage().getAsJson();

    // The charset has to be set before getWriter is called, or the writer would not use UTF-8.
    response.setHeader("Content-Type", "application/json;charset=utf-8");
    serverErrorJSON.writeJSONString(response.getWriter());
  }

  private void writeHtmlResponse(UnhandledExceptionLogger logger, HttpServletResponse response) throws IOException {
    PrintWriter writer = response.getWriter();
    writer.print(logger.getAsBasicHtml());
  }

  protected WebRequestHandler findAppropriateRequestHandler(WebRequestInfo requestInfo) {
    for (WebRequestHandler requestHandler : _requestHandlers) {
      if (requestHandler.shouldHandleRequest(requestInfo)) {
        return requestHandler;
      }
    }
    return null;
  }

  @Override
  public WebSession getSession() {
    // Note, this may return null if there is no available session.
    WebRequestInfo requestInfo = getRequestInfo();
    return requestInfo == null ? null : requestInfo.getSession();
  }

  @Override
  public Navigator getNavigator() {
    // Note, this may return null if there is no available session.

    WebRequestInfo requestInfo = getRequestInfo();
    WebSession session = requestInfo == null ? null : requestInfo.getSession();
    return session == null ? null : session.getNavigator(requestInfo);
  }

  @Override
  public WebRequestWrapper getRequest() {
    WebRequestInfo requestInfo = getRequestInfo();
    if (requestInfo != null) {
      return requestInfo.getRequestWrapper();
    } else {
      return null;
    }
  }


  /**
   * Returns the response object, or null if no request info has been set up.
   */
  @Override
  public HttpServletResponse getResponse() {
    WebRequestInfo requestInfo = getRequestInfo();
    if (requestInfo != null) {
      return requestInfo.getResponse();
    } else {
      return null;
    }
  }

  /**
   * Unlike the getters above, this needs request info. With none set up it throws
   * NullPointerException.
   */
  @Override
  public FrameId getCurrentWindow() {
    return getRequestInfo().getCurrentWindow();
  }

  @Override
  public void setCurrentWindow(FrameId window) {
    getRequestInfo().setCurrentWindow(window);
  }

  @Override
  public String getBaseURL() {
    // Throws NullPointerException when no request info is set up.
    HttpServletRequest req = getRequest().getRequest();
    return BaseURLBuilderImpl.getInstance().getApplicationBaseURL(req);
  }

  @Override
  public void disableNormalRendering() {
    LifecycleRequestHandler.skipOnly(RenderStep.class);
  }


  /**
   * per request info, needed by the controller to store
   * 'per request' temporary variables.  This is a threadlocal, so it should
   * be ok to store per request information here.
   *
   * Note: Since this is a threadlocal, this must be cleared out!
   * (hence, there is a method for this in {@link WebControllerImpl}}).
   *
   * All accesses to this will be nulled if accessed during some non-request
   * lifecycle.
   */
  private ThreadLocal _requestInfo = new ThreadLocal();

  /**
   * Sets up the request info for this request.  This should be
   * called to clear out the request info and set it up.
   */
  @Override
  public WebRequestInfo setupRequestInfo(HttpServletRequest request, HttpServletResponse response) {

    // The request encoding takes effect only if it is set before parameters are read, hence before
    // the wrapper is built. Failures are logged and the request carries on.
    try {
      //set character encoding
      request.setCharacterEncoding("UTF-8");

      if (CAN_SET_RESPONSE_ENCODING) {
        response.setCharacterEncoding("UTF-8");
      }

    } catch (Throwable e) {
      PLLoggerCategory.UI.warn("Failed to change HTTP request/response encoding", e);
    }

    WebRequestWrapper requestWrapper = WebRequestWrapperFactory.build(request);
    WebRequestInfo requestInfo =  new WebRequestInfoImpl(requestWrapper, response);
    // Leftover info from a request that was never cleared is reported, then overwritten.
    if (_requestInfo.get() != null) {
      PLLoggerCategory.UI.error("Internal: Expected request info to be null, but was " + _requestInfo.get().toString());
    }

    // store the request info for this thread
    _requestInfo.set(requestInfo);
    RequestAttributeUtil.monitorRequest();
    return requestInfo;
  }


  /**
   * Sets up request info with no response.
   */
   public WebRequestInfo setupRequestInfoWithNullResponse(WebRequestWrapper wrapper){
    // The response is null here, so getResponse returns null and getResponseWriter would fail.
    // Nothing clears this automatically; the caller must call clearWebRequestInfo.
    WebRequestInfo requestInfo = new WebRequestInfoImpl(wrapper, null);
    _requestInfo.set(requestInfo);
    return requestInfo;
  }

  /**
   * Nulls out the request info, so any accesses will be to the 'null' request.
   */
  public void clearWebRequestInfo() {
    _requestInfo.set(null);
  }

  /**
   * returns the web request info, which keeps track of
   * various temporary web information (such as the current windows).
   * This will be null when there is no request being processed (such as
   * during a non-request lifecycle) .
   * @return the web request info.  This will be null
   * if no request info has been set up.
   */
  @Override
  public WebRequestInfo getRequestInfo() {
    return (WebRequestInfo) _requestInfo.get();
  }

  /**
   * Sets the per request info to null.  This should be called
   * on all requests when they finish up.
   */
  @Override
  public void clearRequestInfo() {
    _requestInfo.set(null);
  }

  /**
   * Sets the cache control header on dynamic responses.
   */
  @Override
  public void setRequiredDynamicHeaders(HttpServletResponse response) {
    //let the page cache for 1 second
    response.setHeader(CACHE_CONTROL_HEADER, "maxage=1");
  }

  /**
   * @return the relative directory where web resources (javascript, css, etc) are stored at
   */
  @Override
  public String getResourcesDir() {
    return PLConfigParameters.WebResourcesDir.getValue();
  }

  @Override
  public String getLocalizedResourcesDir() {
    // A language missing from the map falls back to "", giving the base resources dir. Example:
    // "resources" plus "/fr/" gives "resources/fr/".
    String languageSpecificDirectory =
                            _localeDirMap.get()
                            .get(MetadataDependencies.getCurrentLocaleProvider().getCurrentLanguage());
    languageSpecificDirectory = languageSpecificDirectory != null ? languageSpecificDirectory : "";
    return getResourcesDir() + languageSpecificDirectory;
  }


  private static boolean canSetResponseEncoding() {
    Method[] methods = HttpServletResponse.class.getMethods();
    for (int i = 0; i < methods.length; i++) {
      Method method = methods[i];
      if ("setCharacterEncoding".equals(method.getName())) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void start() throws Exception {
    // StringTokenizer skips empty tokens and does not trim. "a,,b" yields [a, b], and "a, b"
    // yields "a" and " b".
    String smokeTestScriptDirs = PLConfigParameters.SmokeTestScriptDirs.getValue();
    List<String> smokeTestScriptDirsList = new ArrayList<>();
    if (smokeTestScriptDirs != null) {
      StringTokenizer tokenizer = new StringTokenizer(smokeTestScriptDirs, ",");
      while (tokenizer.hasMoreTokens()) {
        String smokeTestScriptDir = tokenizer.nextToken();
        smokeTestScriptDirsList.add(smokeTestScriptDir);
      }
    }
    smokeTestScriptDirsList = normalizeSmokeTestDirs(smokeTestScriptDirsList);
    String[] scriptDirs = smokeTestScriptDirsList.toArray(new String[smokeTestScriptDirsList.size()]);
    PLSmokeTestScriptManager.init(scriptDirs);
  }

  /**
   * Relative entries are resolved against the process working directory; absolute ones are kept as
   * given. Order is preserved.
   */
  private static List<String> normalizeSmokeTestDirs(List<String> smokeTestScriptDirsList){
    List<String> retList = new ArrayList<>();
    for (String dirPrefix:smokeTestScriptDirsList) {
      File dir = new File(dirPrefix);
      if(!dir.isAbsolute()){
        retList.add(dir.getAbsolutePath());
      }else{
        retList.add(dirPrefix);
      }
    }
    return retList;
  }

  @Override
  public void stop() throws Exception {
    // Passing null clears the script dirs set in start.
    PLSmokeTestScriptManager.init(null);
    BaseURLBuilderImpl.reset();
  }


  private void logServerRequest(HttpServletRequest request) {
    Logger logger = PLLoggerCategory.UI_REQUEST;
    // Returns before reading any parameters when debug logging is off. Keys are sorted so the
    // output order is stable.
    if (!logger.isDebugEnabled()) {
      return;
    }
    logger.debug("=== Web Controller: Incoming request: " + request.getPathInfo() + " ===");

    Map<String, String[]> parameters = request.getParameterMap();

    SortedSet<String> sortedParameterKeys = new TreeSet<>(parameters.keySet());

    for (String parameter : sortedParameterKeys) {
      String[] values = parameters.get(parameter);
      logger.debug("  " + parameter + "|> " + (values == null ? "<NONE>" : StringUtils.join(values, ", ")));
    }

    logger.debug("====================================");
  }


}
