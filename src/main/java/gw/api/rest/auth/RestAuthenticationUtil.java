/*
 * Resolves the User behind a REST request. It first reuses an authenticated service token stored
 * in the HTTP session under "SVC_TKN"; otherwise it asks an authentication source creator plugin
 * to read credentials from the request and passes them to the login manager. Either way the token
 * becomes the current service token in the common dependencies, and login also stores a freshly
 * obtained token in the session, using the token manager's timeout as the inactivity interval. The
 * plugin is looked up lazily and cached until clearPluginCache. Session, credential and login
 * failures surface as RestAuthenticationException; a missing plugin surfaces as
 * IllegalStateException.
 */
package gw.api.rest.auth;

import com.elnovio.pl.rest.dispatch.RequestContextImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.InvalidSessionException;
import com.elnovio.pl.system.service.context.ServiceToken;
import com.elnovio.pl.web.navigation.ExitPoint;

import entity.User;

import gw.api.rest.RequestContext;
import gw.api.rest.exceptions.RestAuthenticationException;
import gw.api.system.PLLoggerCategory;
import gw.plugin.security.AuthenticationSource;
import gw.plugin.security.AuthenticationSourceCreatorPlugin;
import gw.plugin.security.InvalidAuthenticationSourceData;
import gw.util.concurrent.LocklessLazyVar;

import java.util.Optional;

import javax.security.auth.login.LoginException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.jetbrains.annotations.NotNull;

public class RestAuthenticationUtil {
  public static final String REST_AUTHENTICATION_SOURCE_CREATOR_PLUGIN_NAME = "RestAuthenticationSourceCreatorPlugin";

  /**
   * Loaded on first get through loadAuthSourcePlugin, so a missing plugin is reported at the first
   * plugin-based authentication rather than when the class loads.
   */
  private static LocklessLazyVar<AuthenticationSourceCreatorPlugin> _authSourcePlugin =
      new LocklessLazyVar<AuthenticationSourceCreatorPlugin>() {
        @Override
        protected AuthenticationSourceCreatorPlugin init() {
          return loadAuthSourcePlugin();
        }
      };

  public static User authenticate(HttpServletRequest req) {
    return authenticateImpl(req, false);
  }

  /**
   * Creates a session only when authentication goes through the plugin; a request that already
   * carries a valid session token returns early and keeps its session as it is.
   */
  public static User login(HttpServletRequest req) {
    return authenticateImpl(req, true);
  }

  /**
   * The session is checked before the plugin so a logged-in client need not resend credentials; an
   * expired session fails with 401 here instead of falling back to the plugin.
   */
  private static User authenticateImpl(HttpServletRequest req, boolean login) {
    try {
      ServiceToken serviceToken = findExistingServiceToken(req);
      if (serviceToken != null) {
        PLDependencies.getCommonDependencies().setServiceToken(serviceToken);
        return serviceToken.getUser();
      }
    } catch (InvalidSessionException e) {
      throw RestAuthenticationException.translateException(e);
    }

    AuthenticationSourceCreatorPlugin authenticationSourceCreatorPlugin = _authSourcePlugin.get();
    if (authenticationSourceCreatorPlugin == null) {
      throw new IllegalStateException(
          "No " + REST_AUTHENTICATION_SOURCE_CREATOR_PLUGIN_NAME + " or " + AuthenticationSourceCreatorPlugin.class.getSimpleName() + " has been configured");
    } else {
      try {
        AuthenticationSource authenticationSource;
        try {
          authenticationSource = authenticationSourceCreatorPlugin.createSourceFromHTTPRequest(req);
        } catch (InvalidAuthenticationSourceData e) {
          throw RestAuthenticationException.translateException(e);
        }

        ServiceToken serviceToken = PLDependencies.getLoginManager().restAuthenticate(authenticationSource);
        // Installed before any session is created, so the same token is current for the rest of
        // the request whether or not login was asked for.
        PLDependencies.getCommonDependencies().setServiceToken(serviceToken);
        if (login) {
          createSession(req, serviceToken);
        }

        return serviceToken.getUser();
      } catch (LoginException e) {
        throw RestAuthenticationException.translateException(e);
      }
    }
  }

  /**
   * Returns the session's token only when it belongs to an authenticated user, otherwise null, and
   * never creates a session. In production mode a session on a non-HTTPS request is ignored unless
   * the system property gw.servlet.ServletUtils.BypassIsSecure parses as true.
   */
  private static ServiceToken findExistingServiceToken(HttpServletRequest req) {
    ServiceToken serviceToken = null;
    HttpSession session = req.getSession(false);
    if (session != null) {
      if (PLDependencies.getServerMode().isProduction() && !req.isSecure() && !Boolean.parseBoolean(System.getProperty("gw.servlet.ServletUtils.BypassIsSecure"))) {
        PLLoggerCategory.REST_REQUEST.info("Request from " + req.getRemoteAddr() + " for " + req.getRemoteUser() + " has a session, but the session was ignored because the request was not secure");
      } else {
        serviceToken = (ServiceToken) session.getAttribute("SVC_TKN");
        if (serviceToken != null) {
          // touchIfActive yields -1 for a token that is no longer active; any other value is a
          // timeout in seconds that becomes the session's inactivity limit.
          int sessionTimeoutSecs = PLDependencies.getServiceTokenManager().touchIfActive(serviceToken);
          if (sessionTimeoutSecs == -1) {
            throw new InvalidSessionException("SessionId has expired: " + serviceToken.getSessionID());
          }

          session.setMaxInactiveInterval(sessionTimeoutSecs);
        }
      }
    }

    // A token that is present but not for an authenticated user has still been touched above, yet
    // yields null so the caller falls back to the plugin.
    return serviceToken != null && serviceToken.isAuthenticatedUser() ? serviceToken : null;
  }

  /**
   * The plugin registered under the REST-specific name wins; the general
   * AuthenticationSourceCreatorPlugin type is used only when that one is not enabled.
   */
  private static AuthenticationSourceCreatorPlugin loadAuthSourcePlugin() {
    if (PLDependencies.getPluginConfig().isPluginEnabled(REST_AUTHENTICATION_SOURCE_CREATOR_PLUGIN_NAME)) {
      return (AuthenticationSourceCreatorPlugin) PLDependencies.getPluginConfig().getPlugin(REST_AUTHENTICATION_SOURCE_CREATOR_PLUGIN_NAME);
    } else if (PLDependencies.getPluginConfig().isPluginEnabled(AuthenticationSourceCreatorPlugin.class)) {
      return PLDependencies.getPluginConfig().getPlugin(AuthenticationSourceCreatorPlugin.class);
    } else {
      throw new IllegalStateException(
          "No " + REST_AUTHENTICATION_SOURCE_CREATOR_PLUGIN_NAME + " or " + AuthenticationSourceCreatorPlugin.class.getSimpleName() + " has been configured; one of these plugins must be configured in order to support REST authentication");
    }
  }

  /**
   * Stores whatever service token is current in the common dependencies, so it belongs after a
   * successful authenticate in the same request.
   */
  public static void createSession(@NotNull RequestContext context) {
    createSession(context.getRawRequest(), PLDependencies.getCommonDependencies().getServiceToken());
  }

  /**
   * Removes the session's token from the token manager, then clears the session cookie and
   * invalidates the session if one exists. The context must be a RequestContextImpl for the raw
   * response to be reached.
   */
  public static void logout(@NotNull RequestContext context) {
    HttpServletRequest req = context.getRawRequest();

    try {
      PLDependencies.getServiceTokenManager().removeToken(findExistingServiceToken(req));
    } catch (InvalidSessionException e) {
      // an expired session has no active token to remove
    }

    if (req.getSession(false) != null) {
      ExitPoint.clearSessionCookie(req.getServletContext(), ((RequestContextImpl)context).getRawResponse());
      req.getSession().invalidate();
    }
  }

  /**
   * Used for its side effect, since findExistingServiceToken refreshes the token's timeout. Throws
   * IllegalStateException when there is no raw request or no authenticated token, and lets
   * InvalidSessionException through for an expired one.
   */
  public static void touch(@NotNull RequestContext context) {
    Optional.ofNullable(context.getRawRequest())
        .map(RestAuthenticationUtil::findExistingServiceToken)
        .orElseThrow(() -> new IllegalStateException("No service token available"));
  }

  /**
   * Returns null rather than throwing when there is no request or no authenticated token; an
   * expired session still throws InvalidSessionException.
   */
  public static String getServiceTokenId(@NotNull RequestContext context) {
    return Optional.ofNullable(context.getRawRequest())
        .map(RestAuthenticationUtil::findExistingServiceToken)
        .map(ServiceToken::getSessionID)
        .orElse(null);
  }

  private static void createSession(HttpServletRequest req, ServiceToken serviceToken) {
    // getSession(true) reuses an existing session or creates one; touch returns the timeout in
    // seconds that is applied to the session.
    HttpSession session = req.getSession(true);
    session.setAttribute("SVC_TKN", serviceToken);
    int sessionTimeoutSecs = PLDependencies.getServiceTokenManager().touch(serviceToken);
    session.setMaxInactiveInterval(sessionTimeoutSecs);
  }

  /**
   * The next get reloads the plugin from configuration.
   */
  static void clearPluginCache() {
    _authSourcePlugin.clear();
  }
}
