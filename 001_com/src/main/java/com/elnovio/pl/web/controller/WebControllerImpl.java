/*
 * Dispatches each web UI request to the first registered handler that accepts it, and keeps
 * per-thread request state while the call runs. handleRequest binds a WebRequestInfo to a
 * ThreadLocal, so getters such as getSession, getNavigator and getRequest only work on the request
 * thread between setupRequestInfo and clearRequestInfo. Handlers are tried in registration order,
 * with product-specific ones first, and processing runs inside the session's profiler block. An
 * uncaught throwable is rendered as an HTML error page. The class also resolves locale-specific
 * resource directories and sets the smoke test script directories on start and stop.
 */
package com.elnovio.pl.web.controller;

import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.commons.system.smoketest.PLSmokeTestScriptManager;
import com.elnovio.logging.LoggerCategory;
import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.web.auth.LoginPage;
import com.elnovio.pl.web.controller.document.BaseDocumentContentsHandler;
import com.elnovio.pl.web.controller.document.BaseNewDocumentContentsHandler;
import com.elnovio.pl.web.controller.document.UploadDocumentContentHandler;
import com.elnovio.pl.web.controller.fileupload.FileUploadHandler;
import com.elnovio.pl.web.controller.lifecycle.LifecycleRequestHandler;
import com.elnovio.pl.web.controller.request.WebRequestWrapper;
import com.elnovio.pl.web.controller.request.WebRequestWrapperFactory;
import com.elnovio.pl.web.internaltools.profiler.ProfilingBlock;
import com.elnovio.pl.web.navigation.ExitPoint;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.Navigator;
import com.elnovio.pl.web.render.RenderFrame;
import com.elnovio.pl.web.render.html.BaseURLBuilderImpl;

import gw.api.system.PLConfigParameters;
import gw.api.system.server.ServerUtil;
import gw.api.util.DateUtil;
import gw.api.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public abstract class WebControllerImpl implements WebController {
    protected static final String CACHE_CONTROL_HEADER = "Cache-Control";
    /**
     * Resolved once, when the class loads, by reflection. The response encoding call is made only
     * when the loaded servlet API declares setCharacterEncoding.
     */
    private final static boolean CAN_SET_RESPONSE_ENCODING = canSetResponseEncoding();
  /**
   * Handlers in registration order. The first whose shouldHandleRequest returns true wins, so the
   * order decides precedence.
   */
  private List _requestHandlers = new ArrayList();
  /**
   * Built lazily by getLocaleDirMap and never rebuilt. Maps each locale to a relative path that
   * ends in a slash, or to an empty string.
   */
  private Map<GWLocale, String> _localeDirMap = null;
  /**
   * Numbers each rendered error, so a number the user sees can be matched to the logged stack
   * trace.
   */
  private int _numUncaughtExceptions = 0;

  @SuppressWarnings("unchecked")
  private static List normalizeSmokeTestDirs( List smokeTestScriptDirsList ) {
    final List retList = new ArrayList();
    for( int i = 0; i < smokeTestScriptDirsList.size(); ++i ) {
      final String dirPrefix = (String)smokeTestScriptDirsList.get( i );
      final File dir = new File( dirPrefix );
      if( !dir.isAbsolute() ) {
        retList.add( dir.getAbsolutePath() );
      }
      else {
        retList.add( dirPrefix );
      }
    }

    return retList;
  }

  /**
   * Holds the current thread's WebRequestInfo. It is set in setupRequestInfo and cleared in
   * handleRequest's finally block, so a pooled thread never sees a previous request's state.
   */
  private ThreadLocal _requestInfo = new ThreadLocal();

  public WebControllerImpl() {
      // Called from the constructor before the built-in handlers are added, so subclass handlers
      // take precedence. An override runs before the subclass's own field initializers have run.
      addProductSpecificRequestHandlers();
    addRequestHandler(new UploadDocumentContentHandler());
    addRequestHandler(new BaseDocumentContentsHandler());
    addRequestHandler(new FileUploadHandler());
    addRequestHandler(new BaseNewDocumentContentsHandler());
    addRequestHandler(new LifecycleRequestHandler());
  }

  protected void addProductSpecificRequestHandlers() {
      // do nothing in the base class
  }

    protected void addRequestHandler(WebRequestHandler requestHandler) {
    _requestHandlers.add(requestHandler);
  }

  public void handleRequest(HttpServletRequest request,
                            HttpServletResponse response) {
      HttpSession startSession = request.getSession(false);          // to figure out whether a page is a new session start page
      WebRequestInfo requestInfo = setupRequestInfo(request, response);
      try {
          // With multiple tabs allowed, every request must carry a navigator index. A request
          // without one is redirected to the same URI with the index put in front of the original
          // query, e.g. /pc.do?x=1 becomes /pc.do?__navigator_index=2&x=1, and is not processed in
          // this pass.
          if (PLConfigParameters.AllowMultipleTabs.getValue() && request.getParameter("__navigator_index") == null) {
            requestInfo.getSession().getNavigator(requestInfo);// force navigator initialization for proper index creation
            String params = request.getQueryString();
            response.sendRedirect(request.getRequestURI() + "?" + "__navigator_index" + "=" + requestInfo.getSession().getNavigatorIndex() + (params == null ? "" : ("&"+params)));
          } else {
            processWithProfilingHouseKeeping(requestInfo, request);//process the request
          }
      } catch (Throwable t) {
          // If the writer cannot be obtained, the original throwable and the IO failure are only
          // logged.
          try {
              handleUnhandledException(t, response.getWriter());
          } catch (IOException e) {
              PLLoggerCategory.UI.error("Unhandled web UI exception", t);
              PLLoggerCategory.UI.error("Unhandled web IO exception", e);
          }
      } finally {
          ((WebRequestInfo) _requestInfo.get()).getSession().clearNavigatorIndex();// clear navigator index
          HttpSession endSession = request.getSession(false);         
          if (endSession != null && endSession != startSession) {     // if a session has just been created, figure out whether it must be invalidated
              Location topLocation = getNavigator().getTopLocation();
              // Because && binds tighter than ||, the session is invalidated when the top location
              // is a default-entry LoginPage, or when it is any ExitPoint.
              if (topLocation instanceof LoginPage && ((LoginPage) topLocation).isDefaultEntryPoint() || // this is a fresh instance.  Get rid of this session, if it was automatically created
                  topLocation instanceof ExitPoint)                        // this is the exit from the a web application.  Get rid of this session
                  endSession.invalidate();
          }
          // Temporary resources are freed before the thread-local is cleared, so request state
          // stays available until the very end.
          requestInfo.freeTemporaryResources();
          clearRequestInfo();
      }
  }

    private void processWithProfilingHouseKeeping(final WebRequestInfo requestInfo, final HttpServletRequest request) throws IOException {//perf profiling
        // The profiler block supplies the handler dispatch and a way to read the main frame's top
        // location. A request that no handler accepts is only logged, and nothing is written to
        // its response here.
        requestInfo.getSession().getWebProfiler().profilingBlock( new ProfilingBlock() {
                  public void run() throws IOException {
                      WebRequestHandler requestHandler = findAppropriateRequestHandler(requestInfo);
                      if (requestHandler != null)
                          requestHandler.handleRequest(requestInfo);
                      else
                          LoggerCategory.CONFIG.error("No handler found for request! Url: " +
                                  request.getRequestURL().toString());
                  }
                  public Location getTopLocation() {
                      return requestInfo.getSession().getNavigator(requestInfo).getFrame(FrameId.MAIN).getTopLocation();
                  }
              });
    }

    void handleUnhandledException(Throwable t, Writer out) {
        renderUnhandledErrorMessage(out, t);
    }

    /**
     * Linear scan in registration order. Returns null when no handler accepts the request.
     */
    protected WebRequestHandler findAppropriateRequestHandler(WebRequestInfo requestInfo) {
    for (int i = 0; i < _requestHandlers.size(); i++) {
      WebRequestHandler requestHandler = (WebRequestHandler) _requestHandlers.get(i);
      if (requestHandler.shouldHandleRequest(requestInfo)) {
        return requestHandler;
      }
    }
    return null;
  }

  /**
   * This method, getNavigator, getRequest and getResponse all return null when no WebRequestInfo
   * is bound to the current thread.
   */
  public WebSession getSession() {
    WebRequestInfo requestInfo = getRequestInfo();
    return requestInfo == null ? null : requestInfo.getSession();
  }

    public Navigator getNavigator() {
        WebRequestInfo requestInfo = getRequestInfo();
        return requestInfo==null ? null : requestInfo.getSession().getNavigator(requestInfo);
    }

    public WebRequestWrapper getRequest() {
    WebRequestInfo requestInfo = getRequestInfo();
    if (requestInfo != null) {
      return requestInfo.getRequestWrapper();
    }
    return null;
  }

  public HttpServletResponse getResponse() {
    WebRequestInfo requestInfo = getRequestInfo();
    if (requestInfo != null) {
      return requestInfo.getResponse();
    }
    return null;
  }

  /**
   * Unlike the accessors above, this method and setCurrentWindow assume a request is bound to the
   * current thread.
   */
  public FrameId getCurrentWindow() {
    return getRequestInfo().getCurrentWindow();
  }

  public void setCurrentWindow(FrameId window) {
    getRequestInfo().setCurrentWindow(window);
  }

  /**
   * Needs an active request, because the URL is built from the underlying servlet request.
   */
  public String getBaseURL() {
    HttpServletRequest req = getRequest().getRequest();
    return BaseURLBuilderImpl.getInstance().getApplicationBaseURL(req);
  }

  /**
   * Switches the current request to the SPECIAL render frame. Does nothing outside a request.
   */
  public void disableNormalRendering() {
    WebRequestInfo webRequestInfo = getRequestInfo();
    if (webRequestInfo != null) {
      webRequestInfo.setFrame(RenderFrame.SPECIAL);
    }
  }


  /**
   * The encoding has to be set before any parameter is read, or UTF-8 form data won't decode
   * correctly. If setting it fails, a warning is logged and the request goes on with whatever
   * encoding was already in effect.
   */
  public WebRequestInfo setupRequestInfo(HttpServletRequest request, HttpServletResponse response) {
    try {
        request.setCharacterEncoding("UTF-8");
        if(CAN_SET_RESPONSE_ENCODING) {
            response.setCharacterEncoding("UTF-8");
        }
    }
    catch(Throwable e) {
        PLLoggerCategory.UI.warn("Failed to change HTTP request/response encoding", e);
    }

    WebRequestWrapper requestWrapper = WebRequestWrapperFactory.buildWebRequestWrapper(request);
    WebRequestInfo requestInfo = new WebRequestInfoImpl(requestWrapper, response);
    // Binds the new info to this thread. Callers must pair this with clearRequestInfo, as
    // handleRequest does in its finally block.
    _requestInfo.set(requestInfo);
    RequestAttributeUtil.monitorRequest();
    return requestInfo;
  }

  public WebRequestInfo getRequestInfo() {
    return (WebRequestInfo) _requestInfo.get();
  }

  public void clearRequestInfo() {
    _requestInfo.set(null);
  }

  public void setRequiredDynamicHeaders(HttpServletResponse response) {
    response.setHeader(CACHE_CONTROL_HEADER, "maxage=1");
  }

  public String getResourcesDir() {
    // Builds WebResourcesDir + "/" + locale path + UISkin + "/". For example, resources with
    // locale path en/ and skin default gives resources/en/default/.
    return
        PLConfigParameters.WebResourcesDir.getValue()
        + "/"
        + getLocaleDirMap().get(PLDependencies.getCommonDependencies().getLocale())
        + PLConfigParameters.UISkin.getValue()
        + "/";
  }

  /**
   * Double-checked lazy initialization. The map is filled in a local variable and assigned to the
   * field only once it is complete.
   */
  private Map<GWLocale, String> getLocaleDirMap() {
    if (_localeDirMap == null) {
      synchronized (this) {
        if (_localeDirMap == null) {
          HashMap<GWLocale, String> tmp = new HashMap<GWLocale, String>();
          GWLocale[] allLocales = PLDependencies.getLocales().getAllLocales();
          for (GWLocale locale : allLocales) {
            // Each locale code is split on underscores and matched against nested directories for
            // as deep as they exist. For en_US with only resources/en present, the walk stops
            // after en and the locale maps to en/. A locale with no matching directory maps to an
            // empty string.
            String[] code = locale.getCode().split("_");
            File resourcesDir = new File(ConfigFileAccess.INSTANCE.get().getLocalServletRoot(),
                    PLConfigParameters.WebResourcesDir.getValue());
            StringBuffer targetDir = new StringBuffer();
            for (String codeElement : code) {
              File nextResourcesDir = new File(resourcesDir, codeElement);
              if (!nextResourcesDir.exists()) {
                break;
              }
              targetDir.append(codeElement + "/");
              resourcesDir = nextResourcesDir;
            }
            tmp.put(locale, targetDir.toString());
          }
          _localeDirMap = tmp;
        }
      }
    }
    return _localeDirMap;
  }

  public String getJavascriptDir() {
    return
        getBaseURL()
            + "/"
          + PLConfigParameters.WebResourcesDir.getValue()
          + "/javascript/";
  }

  private void renderUnhandledErrorMessage(Writer output, Throwable err) {
    try {
      // Incremented for each rendered error. The same number appears in the log line, the page
      // title and the heading.
      String num = Integer.toString(++_numUncaughtExceptions);
      String serverId = ServerUtil.getServerId();
      String dateStr = StringUtil.formatDate(DateUtil.currentDate(), "yyyy-MM-dd HH:mm:ss.SSS");
      PLLoggerCategory.UI.error("UNCAUGHT EXCEPTION #" + num + " on " + serverId, err);
      // Assumes the writer is a PrintWriter, which is what response.getWriter returns. Any
      // exception while rendering, including a failed cast, is swallowed, so error handling itself
      // cannot throw.
      PrintWriter out = (PrintWriter) output;
      out.write("<html><header><title>UNCAUGHT EXCEPTION #");
      out.write(num);
      out.write("</title></header><body>");
      out.write("<h1>UNCAUGHT EXCEPTION #");
      out.write(num);
      out.write("</h1><h1>On ");
      out.write(serverId);
      out.write("</h1><h1>");
      out.write(dateStr);
      out.write("</h1>");
      // The stack trace reaches the browser only in dev server mode. Other modes show a support
      // message instead.
      if (!PLDependencies.getServerMode().isDev()) {
        out.write("Contact user support");
      } else {
        out.write("<pre>");
        err.printStackTrace(out);
        out.write("</pre>");
      }
      out.write("</body></html>");
    } catch (Exception e) {
      // Swallow this
    }
  }

  private static boolean canSetResponseEncoding() {
      // getMethods lists public methods including inherited ones, so a declaration on
      // ServletResponse counts.
      Method[] methods = HttpServletResponse.class.getMethods();
      for( int i = 0; i < methods.length; ++i ) {
          final Method method = methods[i];
          if( "setCharacterEncoding".equals( method.getName() ) ) {
              return true;
          }
      }

      return false;
  }

  public void start() throws Exception {
    // A comma-separated list, with tokens used as given and not trimmed. A null value gives an
    // empty directory array.
    String smokeTestScriptDirs = PLConfigParameters.SmokeTestScriptDirs.getValue();
    List smokeTestScriptDirsList = new ArrayList();
    if( smokeTestScriptDirs != null ) {
      StringTokenizer tokenizer = new StringTokenizer( smokeTestScriptDirs, "," );
      while( tokenizer.hasMoreTokens() ) {
        String smokeTestScriptDir = tokenizer.nextToken();
        smokeTestScriptDirsList.add( smokeTestScriptDir );
      }
    }

    smokeTestScriptDirsList = normalizeSmokeTestDirs( smokeTestScriptDirsList );

    String[] scriptDirs = (String[]) smokeTestScriptDirsList.toArray( new String[smokeTestScriptDirsList.size()] );
    PLSmokeTestScriptManager.init( scriptDirs );
  }

  public void stop() throws Exception {
    // Undoes start by initializing the smoke test manager with null, and also resets
    // BaseURLBuilderImpl.
    PLSmokeTestScriptManager.init( null );
    BaseURLBuilderImpl.reset();
  }
}
