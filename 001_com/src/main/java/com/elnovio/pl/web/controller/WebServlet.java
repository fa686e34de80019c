/*
 * Servlet entry point that sends every GET and POST to the platform web controller. Each request
 * first takes a read lock on the shared IdleLock, which only actually locks in dev server mode.
 * While the server does not accept web UI requests, clients are redirected to a static failure or
 * down page. Otherwise, requests for the same HTTP session are serialized on a per-session lock
 * object, and a service token is bound to the thread for the call; the session keeps it afterwards
 * only if the token ended up authenticated.
 */
package com.elnovio.pl.web.controller;

import com.elnovio.commons.product.GWProduct;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.service.context.ServiceToken;
import com.elnovio.pl.web.auth.LoginHelper;

import gw.util.PromotableReadWriteLock;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public final class WebServlet extends HttpServlet {
  private static final String SESSION_LOCK_ATTRIBUTE = "GW_SESSION_LOCK";
  private static final String SERVICE_TOKEN_SESSION_ATTR = "SVC_TKN";
  private static final IdleLock _idleLock = new IdleLock();


  public void init(ServletConfig servletConfig) throws ServletException {
    // When the product is not enabled for this servlet context, initialization returns without
    // calling super.init.
    if (!GWProduct.enableProduct(servletConfig.getServletContext())) {
       return;
    }
    PLLoggerCategory.SERVER_RUNLEVEL.debug("Servlet initializing...");
    try {
      // A failure is logged with its stack trace and then rethrown, so the container still sees
      // the init failure.
      super.init();
    } catch (ServletException e) {
      PLLoggerCategory.SERVER_RUNLEVEL.error("Servlet not initialized:");
      StringWriter stackTrace = new StringWriter();
      e.printStackTrace(new PrintWriter(stackTrace));
      PLLoggerCategory.SERVER_RUNLEVEL.error(stackTrace.toString());
      throw e;
    }
    PLLoggerCategory.SERVER_RUNLEVEL.debug("Servlet initialized");
  }

  protected void doGet(final HttpServletRequest httpServletRequest,
                       final HttpServletResponse httpServletResponse) {
    handleRequest(httpServletRequest, httpServletResponse);
  }

  protected void doPost(final HttpServletRequest httpServletRequest,
                        final HttpServletResponse httpServletResponse) {
    handleRequest(httpServletRequest, httpServletResponse);
  }

  public void service(final ServletRequest request, final ServletResponse response)
      throws IOException, ServletException {
    // Read lock held around all request processing, so taking the write lock in dev mode excludes
    // requests that are running.
    getIdleLock().lockRead();
    try {
      super.service(request, response);
    } finally {
      getIdleLock().unlockRead();
    }
  }

  private void handleRequest(final HttpServletRequest request,
                             final HttpServletResponse response) {
    // No-cache headers keep browsers from caching the redirect. The target page lies under the
    // locale-specific resources directory, and an IOException from the redirect is ignored.
    if (!InitTab.getInstance().acceptWebUIRequests()) {
      try {
        WebRequestInfo.Util.setNoCacheHeader(response);
        final String staticPageLocation;
        if (InitTab.getInstance().hasServerStartupFailed()) {
          staticPageLocation =
              PLDependencies.getWebController().getResourcesDir() + "pages/ServerFailedToStart.html";
        } else {
          staticPageLocation =
              PLDependencies.getWebController().getResourcesDir() + "pages/ServerDown.html";
        }
        response.sendRedirect(staticPageLocation);
      } catch (IOException e) {
        // ignore
      }
    } else {
      // Creates the session if needed, so the per-session lock and the token attribute always have
      // a session to live in.
      final HttpSession session = request.getSession();
      LoginHelper.settupLoggingContext(session);

      // Serializes concurrent requests from the same session, since they share session attributes
      // such as the service token.
      synchronized (getSessionLock(session)) {
        ServiceToken serviceToken = (ServiceToken) session.getAttribute(
            SERVICE_TOKEN_SESSION_ATTR);

        // A session with no stored token, such as a new one, gets a fresh unauthenticated token.
        if (serviceToken == null) {
          serviceToken = PLDependencies.getServiceTokenManager().createUnathenticatedToken();
        }

        Integer sessionTimeoutSecs = ServerDependencies.getSystemConfiguration()
            .getSessionTimeoutSecs();
        // The timeout is applied again on every request, taken from the system configuration.
        session.setMaxInactiveInterval(sessionTimeoutSecs);

        // The token is bound to the thread and touched before the current user is read for the
        // logging context.
        PLDependencies.getCommonDependencies().setServiceToken(serviceToken);
        PLDependencies.getServiceTokenManager().touch(serviceToken);
        UserBase user = PLDependencies.getCommonDependencies().getCurrentUser();
        try {
          LoginHelper.setupLoggingContext(user);
          PLDependencies.getWebController().handleRequest(request, response);
        } finally {
          LoginHelper.removeLoggingContext();
          // Reads the token bound after handling, which the controller may have replaced, and
          // decides from it what the session keeps.
          ServiceToken newToken = PLDependencies.getCommonDependencies().getServiceToken();
          if (newToken.isAuthenticatedUser()) {
            // keep the authenticated token in the session
            request.getSession(false).setAttribute(SERVICE_TOKEN_SESSION_ATTR, newToken);
          } else {
            // unauthenticated: drop the token from the session and remove it
            final HttpSession sessionIfStillExists = request.getSession(false);
            if (sessionIfStillExists != null) {
              sessionIfStillExists.setAttribute(SERVICE_TOKEN_SESSION_ATTR, null);
            }
            PLDependencies.getServiceTokenManager().removeToken(serviceToken);
          }
          // Unbinds the token, so the thread carries no token into its next request.
          PLDependencies.getCommonDependencies().setServiceToken(null);
        }
      }
    }
  }

  private Object getSessionLock(HttpSession session) {
    // Lazily creates a plain Object, stored as a session attribute, to act as that session's
    // monitor.
    Object lock = session.getAttribute(SESSION_LOCK_ATTRIBUTE);
    if (lock == null) {
      lock = new Object();
      session.setAttribute(SESSION_LOCK_ATTRIBUTE, lock);
    }
    return lock;
  }

  public static IdleLock getIdleLock() {
      return _idleLock;
  }

  /**
   * Read-write lock whose operations all do nothing outside dev server mode. The mode is checked
   * on every call, so a lock and its unlock must see the same mode to stay balanced.
   */
  public static class IdleLock extends PromotableReadWriteLock {
      public void lockRead() {
        if (PLDependencies.getServerMode().isDev()) {
          super.lockRead();
        }
      }


      public void unlockRead() {
        if (PLDependencies.getServerMode().isDev()) {
          super.unlockRead();
        }
      }


      public void lockWrite() {
        if (PLDependencies.getServerMode().isDev()) {
          super.lockWrite();
        }
      }


      public void unlockWrite() {
        if (PLDependencies.getServerMode().isDev()) {
          super.unlockWrite();
        }
      }


      public void releaseReadLocks() {
        if (PLDependencies.getServerMode().isDev()) {
          super.releaseReadLocks();
        }
      }


      public void reacquireReadLocks() {
        if (PLDependencies.getServerMode().isDev()) {
          super.reacquireReadLocks();
        }
      }

  }
}
