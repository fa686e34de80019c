/*
 * Logs users in and out for the web layer through a LoginManager, writing entries to the USER log
 * category and managing the per-request logging context. login puts the credentials on the current
 * request as attributes, then calls LoginManager.login(request) with that request. On success it
 * logs the login and sets the localization and internal-tools refresh flags; on LoginException it
 * logs the attempt and rethrows. logoutAndRedirect only pushes a Logout destination to the
 * navigator, while logoutSession does the actual logout, clears the logging context and ends the
 * session.
 */
package com.elnovio.pl.web.auth;

import com.elnovio.pl.logging.MDCHelper;
import com.elnovio.pl.logging.PLLoggingMarker;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.security.LoginManager;
import com.elnovio.pl.web.controller.RequestAttributeUtil;
import com.elnovio.pl.web.controller.WebRequestInfo;
import com.elnovio.pl.web.navigation.PLConstructors;
import com.elnovio.pl.web.navigation.screen.TopLevelRenderer;

import entity.User;

import gw.pl.logging.LogMessageParams;

import javax.security.auth.login.LoginException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class LoginHelper {

  public static final String USERNAME_ATTR = "username";
  public static final String PASSWORD_ATTR = "password";

  private final LoginManager _loginManager;

  public LoginHelper() {
    _loginManager = PLDependencies.getLoginManager();
  }

  /**
   * Lets code in this package supply the LoginManager instead of taking it from PLDependencies.
   */
  LoginHelper(LoginManager loginManager) {
    _loginManager = loginManager;
  }

  public void login(String userName, String password) throws LoginException {
    HttpServletRequest request = PLDependencies.getWebController().getRequest().getRequest();
    // Null credentials are stored as "", so the attributes are always set to a string.
    request.setAttribute(USERNAME_ATTR, userName == null ? "" : userName);
    request.setAttribute(PASSWORD_ATTR, password == null ? "" : password);
    try {
      _loginManager.login(request);
      if(PLLoggerCategory.USER.isInfoEnabled()) {
        // getSession() creates a session if the request has none, so info-level logging can start
        // a session.
        HttpSession session = request.getSession();
        User currentUser = PLDependencies.getCommonDependencies().getCurrentUser();
        PLLoggerCategory.USER.info(PLLoggingMarker.WEB_LOGIN, "User Login {}", LogMessageParams.create()
            .put("user", userName)
            .put("userId", currentUser.getID())
            .put("from", request.getRemoteAddr())
            .put("session", session.getId()));
      }
      // The refresh flags are set only after login succeeds; a failed login throws before reaching
      // them.
      RequestAttributeUtil.setLocalizationRefreshed();
      RequestAttributeUtil.setRefreshInternalToolsFlag();
    } catch (LoginException e) {
      if (PLLoggerCategory.USER.isInfoEnabled()) {
        HttpSession session = request.getSession();
        // A failed attempt with a null user name is not logged, even though login still went ahead
        // with "".
        if (userName != null) {
          PLLoggerCategory.USER.info("Login attempt failed for user '"
              + userName + "' from " + request.getRemoteAddr()
              + " session=" + session.getId()
              + ": " + e.getClass().getSimpleName());
        }
      }
      // Rethrows the original exception so callers see the manager's failure unchanged.
      throw e;
    }
  }

  public void logoutAndRedirect(String newEntryPointURI) {
    String url = TopLevelRenderer.calculateEntryPointURL(PLDependencies.getWebController().getBaseURL(), newEntryPointURI, false);
    PLDependencies.getNavigator().push(PLConstructors.Logout.getDestination(url));
  }

  public static void logoutSession(WebRequestInfo requestInfo, LoginManager loginManager, boolean immediately) {
    if(PLLoggerCategory.USER.isInfoEnabled()) {
      // The current user is read and logged before loginManager.logout() runs; with no current
      // user, no logout entry is written.
      User currentUser = PLDependencies.getCommonDependencies().getCurrentUser();
      if(currentUser != null) {
        PLLoggerCategory.USER.info(PLLoggingMarker.WEB_LOGOUT, "User logout {}",LogMessageParams.create()
            .put("user", currentUser.getCredential().getUserName())
            .put("userId", currentUser.getID()));
      }
    }

    RequestAttributeUtil.setLocalizationRefreshed();

    loginManager.logout();
    removeLoggingContext();
    // immediately=true invalidates the session now; otherwise the session is cleared and
    // invalidation is left to requestInfo.
    if (immediately) {
      requestInfo.invalidateSession();
    } else {
      requestInfo.clearSessionAndInvalidateLater();
    }
  }

  /**
   * Puts the server id and then the session into the logging context; removeLoggingContext clears
   * what MDCHelper manages.
   */
  public static void settupLoggingContext(HttpSession session) {
    MDCHelper.configureServer(PLDependencies.getEnvironment().getServerId());
    MDCHelper.configureSession(session);
  }
  public static void setupLoggingContext(User user) {
    if (user != null) {
      MDCHelper.configureUser(user);
    }
  }
  public static void removeLoggingContext() {
    MDCHelper.clearManaged();
  }
}
