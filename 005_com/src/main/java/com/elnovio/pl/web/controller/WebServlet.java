/*
 * Routes every GET and POST through one handler. When the server is not accepting web UI requests,
 * the handler answers with a redirect to a server-down page, or with a JSON command for Ajax
 * callers. Otherwise it serializes work per HTTP session, binds a service token for the request
 * and hands off to the web controller. Afterwards it either keeps the token in the session or
 * discards it. Each request runs inside the read side of a shared idle lock, which only really
 * locks when the server mode is dev.
 */
package com.elnovio.pl.web.controller;

import com.elnovio.pl.logging.MDCHelper;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.server.ServerMode;
import com.elnovio.pl.system.service.context.ServiceToken;
import com.elnovio.pl.system.servlet.ServletUtilities;
import com.elnovio.pl.web.render.html.BaseURLBuilderImpl;

import gw.util.PromotableReadWriteLock;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("serial")
public final class WebServlet extends HttpServlet {

  /**
   * Session attribute that holds the per-session monitor object returned by getSessionLock.
   */
  private static final String SESSION_LOCK_ATTRIBUTE = "GW_SESSION_LOCK";

  public static final String SERVICE_TOKEN_SESSION_ATTR = "SVC_TKN";
  /**
   * Shared by all requests; service holds its read side for the whole dispatch, so a holder of the
   * write side excludes requests while it runs.
   */
  private static final IdleLock _idleLock = new IdleLock();
  public static final String SERVER_FAILED_TO_START_HTML = "/pages/ServerFailedToStart.html";
  public static final String SERVER_DOWN_HTML = "/pages/ServerDown.html";

  public WebServlet()
  {
  }

  @Override
  public void init( ServletConfig servletConfig) throws ServletException {
    // The servlet environment is prepared from the context before logging and the no-argument
    // super.init(). A failure in super.init() is logged and rethrown so the container still sees
    // it.
    ServletUtilities.initServletEnvironment(servletConfig.getServletContext());
    PLLoggerCategory.SERVER_RUNLEVEL.debug("Servlet initializing...");
    try {
      super.init();
    }
    catch (ServletException e) {
      PLLoggerCategory.SERVER_RUNLEVEL.error("Servlet not initialized", e);
      throw e;
    }
    PLLoggerCategory.SERVER_RUNLEVEL.debug("Servlet initialized");
  }

  @Override
  protected void doGet(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse)
  {
    handleRequest(httpServletRequest, httpServletResponse); 
  }

  @Override
  protected void doPost(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse)
  {
    handleRequest(httpServletRequest, httpServletResponse);
  }

  @Override
  public void service( ServletRequest request, ServletResponse response ) throws IOException, ServletException {
    // The read lock is released in finally, so it is freed even when dispatch throws.
    getIdleLock().lockRead();
    try {
      super.service( request, response );
    } finally {
      getIdleLock().unlockRead();
    }
  }

  private void handleRequest( HttpServletRequest request, HttpServletResponse response )
  {
    if (!InitTab.getInstance().acceptWebUIRequests()) {
      try {
        WebRequestInfo.Util.setNoCacheHeader(response);
        // The failed-startup page is chosen when startup failed; otherwise the generic down page
        // is used. Either way the page is prefixed with the controller's resources directory.
        String serverDownPage = InitTab.getInstance().hasServerStartupFailed() 
                                  ? SERVER_FAILED_TO_START_HTML : SERVER_DOWN_HTML;
        String relativePageLocation = PLDependencies.getWebController().getResourcesDir() + serverDownPage;
        // Requests carrying the standard Ajax header get a JSON body with an absolute URL (base
        // URL + "/" + relative page). Other requests are redirected to the relative page.
        boolean isAjaxRequest = "XMLHttpRequest".equals(request.getHeader("X-Requested-With"));
        if (isAjaxRequest) {
          String baseUrl = BaseURLBuilderImpl.getInstance().getApplicationBaseURL(request);
          response.setHeader("Content-Type", "application/json;charset=utf-8");
          response.getWriter().write(createServerDownCommand(baseUrl + "/" + relativePageLocation).toString());
        }
        else {
          response.sendRedirect(relativePageLocation);
        }
      }
      catch (IOException ex) {
      }
    } else {
      // Creates the session if the request has none, so the session lock and the token attribute
      // always have a session to live on.
      HttpSession session = request.getSession();
      MDCHelper.configureSession(session);
      //
      // This ensures the [request, process together] portion or the Web UI cycle is serialized
      // by pinning the lock on the [session] of the current request.
      //
      synchronized( getSessionLock(session) ) {
        // Reuses the session's token or starts an unauthenticated one. The timeout in seconds
        // returned by touch becomes the session's max inactive interval.
        ServiceToken serviceToken = (ServiceToken)session.getAttribute(SERVICE_TOKEN_SESSION_ATTR);
        if (serviceToken == null) {
          serviceToken = PLDependencies.getServiceTokenManager().createUnauthenticatedToken();
        }
        int sessionTimeoutSecs = PLDependencies.getServiceTokenManager().touch(serviceToken);
        session.setMaxInactiveInterval(sessionTimeoutSecs);
        // The token is bound only for the controller call and is unbound at the end of the finally
        // block, so it does not carry over to the next request on this thread.
        PLDependencies.getCommonDependencies().setServiceToken( serviceToken );
        // Looks up the current user for the token just set; the result is not needed here
        PLDependencies.getCommonDependencies().getCurrentUser();

        try {
          PLDependencies.getWebController().handleRequest( request, response );
        } finally {
          MDCHelper.clearSession();
          // Reads the token again because the controller may have replaced it. An authenticated
          // token is stored in the session. Otherwise the attribute is removed and the token this
          // request started with is dropped from the manager.
          ServiceToken newToken = PLDependencies.getCommonDependencies().getServiceToken();
          if (newToken.isAuthenticatedUser()) {
            request.getSession(false).setAttribute(SERVICE_TOKEN_SESSION_ATTR, newToken);
          } else {
            HttpSession sessionIfStillExists = request.getSession(false);
            if (sessionIfStillExists != null) {
              sessionIfStillExists.setAttribute(SERVICE_TOKEN_SESSION_ATTR, null);

            }
            PLDependencies.getServiceTokenManager().removeToken(serviceToken);
          }
          PLDependencies.getCommonDependencies().setServiceToken(null);
        }
      }
    }
  }

  /**
   * Produces a one-element array such as [{"url": "<serverDownUrl>"}].
   */
  private JSONArray createServerDownCommand( String serverDownUrl )
  {
    return new JSONArray().put(new JSONObject()
      .put( "url", serverDownUrl )
    );
  }

  /**
   * Creates the monitor on first use and stores it in the session, so later requests on the same
   * session synchronize on the same object.
   */
  private Object getSessionLock( HttpSession session ) {
    Object lock = session.getAttribute( SESSION_LOCK_ATTRIBUTE );
    if (null == lock) {
      lock = new Object();
      session.setAttribute( SESSION_LOCK_ATTRIBUTE, lock );
    }
    return lock;
  }
  
  public static IdleLock getIdleLock() {
    return _idleLock;
  }

  /**
   * Each override delegates to PromotableReadWriteLock only when the server mode is known and is
   * dev. When the mode is null or not dev, every call does nothing.
   */
  public static class IdleLock extends PromotableReadWriteLock {
    @Override
    public void lockRead() {
      ServerMode serverMode = PLDependencies.getServerMode();
      if( serverMode != null && serverMode.isDev() )
      {
        super.lockRead();
      }
    }

    @Override
    public void unlockRead() {
      ServerMode serverMode = PLDependencies.getServerMode();
      if( serverMode != null && serverMode.isDev() )
      {
        super.unlockRead();
      }
    }

    @Override
    public void lockWrite() {
      ServerMode serverMode = PLDependencies.getServerMode();
      if( serverMode != null && serverMode.isDev() )
      {
        super.lockWrite();
      }
    }

    @Override
    public void unlockWrite() {
      ServerMode serverMode = PLDependencies.getServerMode();
      if( serverMode != null && serverMode.isDev() )
      {
        super.unlockWrite();
      }
    }

    @Override
    public void releaseReadLocks() {
      ServerMode serverMode = PLDependencies.getServerMode();
      if( serverMode != null && serverMode.isDev() )
      {
        super.releaseReadLocks();
      }
    }

    @Override
    public void reacquireReadLocks() {
      ServerMode serverMode = PLDependencies.getServerMode();
      if( serverMode != null && serverMode.isDev() )
      {
        super.reacquireReadLocks();
      }
    }
  }

}
