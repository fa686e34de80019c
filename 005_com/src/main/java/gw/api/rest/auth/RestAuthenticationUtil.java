package gw.api.rest.auth;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.InvalidSessionException;
import com.elnovio.pl.system.service.context.ServiceToken;

import entity.User;

import gw.api.rest.exceptions.RestAuthenticationException;
import gw.api.system.PLLoggerCategory;
import gw.plugin.security.AuthenticationSource;
import gw.plugin.security.AuthenticationSourceCreatorPlugin;
import gw.plugin.security.InvalidAuthenticationSourceData;
import gw.util.concurrent.LocklessLazyVar;

import javax.security.auth.login.LoginException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Finds the user for a REST request. A service token already in the HTTP session is reused;
 * otherwise the request is authenticated through the configured authentication source creator
 * plugin.
 */
public class RestAuthenticationUtil {
  public static final String REST_AUTHENTICATION_SOURCE_CREATOR_PLUGIN_NAME = "RestAuthenticationSourceCreatorPlugin";
  /**
   * The plugin is looked up on first use, not when the class loads. clearPluginCache discards it
   * so the next get() reads the plugin configuration again.
   */
  private static LocklessLazyVar<AuthenticationSourceCreatorPlugin> _authSourcePlugin = new LocklessLazyVar<AuthenticationSourceCreatorPlugin>() {
    @Override
    protected AuthenticationSourceCreatorPlugin init() {
      return loadAuthSourcePlugin();
    }
  };

  /**
   * Authenticates request and returns the currently authenticated user
   *
   * @param req the request
   *
   * @return the current authenticated user
   */
  public static User authenticate(HttpServletRequest req)
  {
    return authenticateImpl(req, false);
  }

  /**
   * Authenticates request and creates a service token, storing it in HttpSession
   *
   * @param req the request
   *
   * @return the current authenticated user
   */
  public static User login(HttpServletRequest req)
  {
    return authenticateImpl(req, true);
  }

  /**
   * When login is false the token is only set on the current thread, so callers without a session
   * authenticate on every request. When true it is also stored in the session.
   */
  private static User authenticateImpl(HttpServletRequest req, boolean login) {
    try {
      // Session errors from the token lookup are reported as RestAuthenticationException, the same
      // type used for login failures.
      ServiceToken serviceToken = findExistingServiceToken(req);

      // if there is already a service token in the session, use it
      if (serviceToken != null) {
        // The reused token must be installed on this thread just as a freshly created one is.
        PLDependencies.getCommonDependencies().setServiceToken(serviceToken);
        return serviceToken.getUser();
      }
    } catch (InvalidSessionException e) {
      throw RestAuthenticationException.translateException(e);
    }

    AuthenticationSourceCreatorPlugin authenticationSourceCreatorPlugin = _authSourcePlugin.get();

    if (authenticationSourceCreatorPlugin == null) {
      throw new IllegalStateException(
          "No " + REST_AUTHENTICATION_SOURCE_CREATOR_PLUGIN_NAME + " or " +
          AuthenticationSourceCreatorPlugin.class.getSimpleName() + " has been configured");
    }

    // if there is no service token in the session, authenticate the request
    try {
      AuthenticationSource authenticationSource;
      try {
        authenticationSource = authenticationSourceCreatorPlugin.createSourceFromHTTPRequest(req);
      } catch (InvalidAuthenticationSourceData e) {
        throw RestAuthenticationException.translateException(e);
      }
      ServiceToken serviceToken = PLDependencies.getLoginManager().restAuthenticate(authenticationSource);

      // make sure the current thread updates the service token
      PLDependencies.getCommonDependencies().setServiceToken(serviceToken);

      // store the service token in the session if we are logging in
      if (login) {
        // Creates a session if the request has none, because the token needs somewhere to live.
        HttpSession session = req.getSession(true);
        session.setAttribute("SVC_TKN", serviceToken);

        // touch the service token to set its "last active" time to now and set the session timeout period.
        int sessionTimeoutSecs = PLDependencies.getServiceTokenManager().touch(serviceToken);
        // The session's idle timeout is taken from the token manager, not from the servlet
        // configuration.
        session.setMaxInactiveInterval(sessionTimeoutSecs);
      }

      return serviceToken.getUser();
    } catch (LoginException e) {
      throw RestAuthenticationException.translateException(e);
    }
  }

  /**
   * Returns null when there is no session, when the token cannot be unlocked, or when its user is
   * not authenticated. Never creates a session.
   */
  private static ServiceToken findExistingServiceToken(HttpServletRequest req) {
    ServiceToken returnServiceToken = null;
    final HttpSession session = req.getSession(false);

    if (session != null) {
      // If this is a PRODUCTION server, and the request is not secure,
      // don't check session -- even if it passes the serviceToken check below,
      // let the request be unauthenticated.

      if (!PLDependencies.getServerMode().isProduction() // allow if not PRODUCTION ...
              || req.isSecure() // allow if secure ...
              || "true".equals(System.getProperty("gw.servlet.ServletUtils.BypassIsSecure"))) { // or if the secure check is bypassed.
        ServiceToken requestServiceToken = (ServiceToken) session.getAttribute("SVC_TKN");

        if (requestServiceToken != null) {
          // The session holds only a reference. The live token is fetched again by session ID, and
          // that result is what gets used.
          returnServiceToken = PLDependencies.getServiceTokenManager().unlockToken(requestServiceToken.getSessionID());

          if (returnServiceToken != null) {
            // touch the service token to set its "last active" time to now and set the session timeout period.
            int sessionTimeoutSecs = PLDependencies.getServiceTokenManager().touch(returnServiceToken);
            session.setMaxInactiveInterval(sessionTimeoutSecs);
          }
        }
      }
      else // PRODUCTION && not "secure" && not ignoring check for "secure"
        PLLoggerCategory.REST_REQUEST.info("Request from " + req.getRemoteAddr() + " for " + req.getRemoteUser() + " has a session, but the session was ignored because the request was not secure");
    }

    // An unauthenticated token is not reused; the caller falls through to a full authentication.
    return returnServiceToken != null && returnServiceToken.isAuthenticatedUser() ? returnServiceToken : null;
  }

  /**
   * The plugin registered under the REST name takes precedence over one registered by interface.
   * Throws when neither is enabled.
   */
  private static AuthenticationSourceCreatorPlugin loadAuthSourcePlugin() {
    if (PLDependencies.getPluginConfig().isPluginEnabled(REST_AUTHENTICATION_SOURCE_CREATOR_PLUGIN_NAME)) {
      return (AuthenticationSourceCreatorPlugin) PLDependencies.getPluginConfig().getPlugin(REST_AUTHENTICATION_SOURCE_CREATOR_PLUGIN_NAME);
    } else if (PLDependencies.getPluginConfig().isPluginEnabled(AuthenticationSourceCreatorPlugin.class)) {
      return PLDependencies.getPluginConfig().getPlugin(AuthenticationSourceCreatorPlugin.class);
    } else {
      throw new IllegalStateException(
          "No " + REST_AUTHENTICATION_SOURCE_CREATOR_PLUGIN_NAME + " or " +
          AuthenticationSourceCreatorPlugin.class.getSimpleName() +
          " has been configured; one of these plugins must be configured" +
          " in order to support REST authentication");
    }
  }

  static void clearPluginCache() {
    _authSourcePlugin.clear();
  }

}
