package com.elnovio.pl.web.controller;

import com.elnovio.pl.logging.MDCHelper;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.service.context.ServiceToken;
import com.elnovio.pl.system.servlet.ServletUtilities;
import com.elnovio.pl.web.render.html.BaseURLBuilderImpl;

import gw.api.system.PLConfigParameters;
import gw.api.util.DateUtil;

import java.io.IOException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Entry point for the web UI. GET and POST share one path.
 */
public final class WebServlet extends HttpServlet
{
  /**
   * Attribute in session which caches the session lock object.
   */
  private static final String SESSION_LOCK_ATTRIBUTE = "GW_SESSION_LOCK";

  /**
   * HttpSession attribute to store the ServiceToken during a request.
   */
  public static final String SERVICE_TOKEN_SESSION_ATTR = "SVC_TKN";

  public static final String SERVER_FAILED_TO_START_HTML = "/pages/ServerFailedToStart.html";

  public static final String SERVER_DOWN_HTML = "/pages/ServerDown.html";

  public void init(ServletConfig servletConfig) throws ServletException
  {
    ServletUtilities.initServletEnvironment(servletConfig.getServletContext());

    PLLoggerCategory.SERVER_RUNLEVEL.debug("Servlet initializing...");
    try
    {
      super.init();
    }
    catch (ServletException e)
    {
      PLLoggerCategory.SERVER_RUNLEVEL.error("Servlet not initialized", e);
      throw e;
    }
    PLLoggerCategory.SERVER_RUNLEVEL.debug("Servlet initialized");
  }

  /**
   * Handles both get and post requests.
   */
  protected void doGet(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse)
  {
    handleRequest(httpServletRequest, httpServletResponse);
  }

  protected void doPost(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse)
  {
    handleRequest(httpServletRequest, httpServletResponse);
  }

  /**
   * Lock the session, set the ServiceToken in the session context, call the WebController to process the request, then
   * store the ServiceToken back in the session context (in case it has been modified)
   */
  private void handleRequest(HttpServletRequest request, HttpServletResponse response)
  {
    // While the server refuses UI requests, Ajax callers get a JSON command carrying an absolute
    // URL to the status page. Other callers are redirected to the relative page. Write failures
    // are ignored.
    if (!InitTab.getInstance().acceptWebUIRequests())
    {
      try
      {
        WebRequestInfo.Util.setNoCacheHeader(response);
        String serverDownPage = InitTab.getInstance().hasServerStartupFailed() ? SERVER_FAILED_TO_START_HTML : SERVER_DOWN_HTML;
        String relativePageLocation = PLDependencies.getWebController().getResourcesDir() + serverDownPage;

        boolean isAjaxRequest = "XMLHttpRequest".equals(request.getHeader("X-Requested-With"));
        if (isAjaxRequest)
        {
          String baseUrl = BaseURLBuilderImpl.getInstance().getApplicationBaseURL(request);
          response.setHeader("Content-Type", "application/json;charset=utf-8");
          response.getWriter().write(createServerDownCommand(baseUrl + "/" + relativePageLocation).toString());
        }
        else
        {
          response.sendRedirect(relativePageLocation);
        }

      }
      catch (IOException ignored)
      {
      }
      return;
    }

    HttpSession session = request.getSession();

    // A limit of zero or less disables the cap. For example, with a limit of 480, a session
    // created 480 or more minutes ago is invalidated, and the request continues on a new session.
    if (PLConfigParameters.EnableAbsoluteMaxSessionLength.getValue() == Boolean.TRUE)
    {
      int maxAgeInMinutes = PLConfigParameters.AbsoluteMaxSessionLength.getValue();
      if (maxAgeInMinutes > 0 && getSessionAgeInMinutes(session) >= maxAgeInMinutes)
      {
        PLLoggerCategory.UI_REQUEST.info("Session {} hit absolute maximum session age of {} minutes.", session.getId(), maxAgeInMinutes);
        session.invalidate();
        session = request.getSession(true);
      }
    }

    MDCHelper.configureSession(session);

    // serialize request processing per session
    synchronized (getSessionLock(session))
    {
      // set ServiceToken in context, whether it was found in the session or newly-created
      ServiceToken serviceToken = (ServiceToken) session.getAttribute(SERVICE_TOKEN_SESSION_ATTR);
      if (serviceToken == null)
      {
        serviceToken = PLDependencies.getServiceTokenManager().createUnauthenticatedToken();
      }

      // Each request extends the token's lifetime. The returned timeout, in seconds, becomes the
      // session's inactivity limit.
      int sessionTimeoutSecs = PLDependencies.getServiceTokenManager().touch(serviceToken);
      session.setMaxInactiveInterval(sessionTimeoutSecs);

      PLDependencies.getCommonDependencies().setServiceToken(serviceToken);

      // resolve the current user before the request is handled
      PLDependencies.getCommonDependencies().getCurrentUser();

      try
      {
        PLDependencies.getWebController().handleRequest(request, response);
      }
      finally
      {
        // clear the session from the MDC
        MDCHelper.clearSession();

        // the token may have changed during the processing of the request;
        // store the possibly-changed token back in the session.
        ServiceToken newToken = PLDependencies.getCommonDependencies().getServiceToken();
        // Only an authenticated token is kept in the session. An unauthenticated token is cleared
        // from the session and then removed from the token manager.
        if (newToken.isAuthenticatedUser())
        {
          request.getSession(false).setAttribute(SERVICE_TOKEN_SESSION_ATTR, newToken);
        }
        else
        {
          HttpSession sessionIfStillExists = request.getSession(false);
          if (sessionIfStillExists != null)
          {
            sessionIfStillExists.setAttribute(SERVICE_TOKEN_SESSION_ATTR, null);
          }
          // discard the unauthenticated token
          PLDependencies.getServiceTokenManager().removeToken(serviceToken);
        }
        // clear ServiceToken in context
        PLDependencies.getCommonDependencies().setServiceToken(null);
      }
    }
  }

  /**
   * Counts whole minutes only, so 59 minutes 59 seconds gives 59.
   */
  private long getSessionAgeInMinutes(HttpSession session)
  {
    Instant now = DateUtil.currentDate().toInstant();
    Instant sessionStart = Instant.ofEpochMilli(session.getCreationTime());
    return sessionStart.until(now, ChronoUnit.MINUTES);
  }

  private JSONArray createServerDownCommand(String serverDownUrl)
  {
    return new JSONArray().put(new JSONObject().put("url", serverDownUrl));
  }

  /**
   * Use this lock object to perform synchronization on a per-session basis.
   *
   * @param session the session
   * @return the object to synchronize on.
   */
  private Object getSessionLock(HttpSession session)
  {
    // store the object in the session attribute, so it can be used later
    Object lock = session.getAttribute(SESSION_LOCK_ATTRIBUTE);
    // The lock is created on the first request and stored in the session, so later requests from
    // the same session reuse it.
    if (lock == null)
    {
      lock = new Object();
      session.setAttribute(SESSION_LOCK_ATTRIBUTE, lock);
    }
    return lock;
  }

}
