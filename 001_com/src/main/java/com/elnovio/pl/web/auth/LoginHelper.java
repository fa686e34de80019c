/*
 * Logs users in and out of the web session and manages the log4j MDC keys used as logging context.
 * login puts the username and password on the current servlet request as attributes, then hands
 * the request to the LoginManager, logging success or failure at info level on the USER category.
 * logout calls logoutSession, clears the login cookies and, when given a URI, navigates to a new
 * start entry point. logoutSession logs the user out, removes the MDC keys and invalidates any
 * existing HTTP session.
 */
package com.elnovio.pl.web.auth;

import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.security.LoginManager;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.web.controller.WebRequestInfo;
import com.elnovio.pl.web.navigation.EntryPoint;

import gw.api.util.LoginForm;

import javax.security.auth.login.LoginException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.MDC;

public class LoginHelper {
  public static final String USERNAME_ATTR = "username";
  public static final String PASSWORD_ATTR = "password";

  /**
   * Taken from PLDependencies by default; the package-private constructor accepts one directly.
   */
  private LoginManager _loginManager;

  public LoginHelper() {
    _loginManager = PLDependencies.getLoginManager();
  }

  LoginHelper(LoginManager loginManager) {
    _loginManager = loginManager;
  }

  public void login(String username, String password) throws LoginException {
    HttpServletRequest request = PLDependencies.getWebController().getRequest().getRequest();
    // Null credentials become empty strings, so both attributes are always set before the login
    // manager sees the request.
    request.setAttribute(USERNAME_ATTR, username == null ? "" : username);
    request.setAttribute(PASSWORD_ATTR, password == null ? "" : password);
    try {
      _loginManager.login(request);
      if (PLLoggerCategory.USER.isInfoEnabled()) {
        HttpSession session = request.getSession();
        // Read only after login succeeds, so it names the user who has just signed in.
        UserBase user = PLDependencies.getCommonDependencies().getCurrentUser();
        PLLoggerCategory.USER.info("Login user=" + user.getId() + " '" + username + "' from " + request.getRemoteAddr() + " session=" + session.getId());
      }
    } catch (LoginException e) {
      if (PLLoggerCategory.USER.isInfoEnabled()) {
        HttpSession session = request.getSession();
        // A failed attempt with a null username is not logged, but the exception is still
        // rethrown.
        if (username != null) {
          PLLoggerCategory.USER.info("Login attempt failed for user '" + username + "' from " + request.getRemoteAddr() + " session=" + session.getId() + ": " + e.getClass().getSimpleName());
        }
      }
      throw e;
    }
  }

  public void logout(String newEntryPointURI) {
    logoutSession(PLDependencies.getWebController().getRequestInfo(), _loginManager);
    LoginForm.clearLoginCookies();
    // A null or empty URI skips navigation; the session has already been logged out either way.
    if (!StringUtils.isEmpty(newEntryPointURI)) {
      EntryPoint entry = EntryPoint.createEntryPoint(newEntryPointURI, true);
      PLDependencies.getNavigator().goStartLocation(entry);
    }
  }

  /**
   * Static, so callers can pass their own request info and login manager instead of this helper's.
   */
  public static void logoutSession(WebRequestInfo requestInfo, LoginManager loginManager) {
    if (PLLoggerCategory.USER.isInfoEnabled()) {
      UserBase user = PLDependencies.getCommonDependencies().getCurrentUser();
      if (user != null) {
        // The user is logged before loginManager.logout is called.
        PLLoggerCategory.USER.info("Logging out user=" + user.getId() + " '" + user.getCredential().getUserName() + "'");
      }
    }
    loginManager.logout();
    removeLoggingContext();
    // getSession(false) avoids creating a session just to invalidate it; null means there is no
    // session.
    HttpSession httpSession = requestInfo.getRequestWrapper().getRequest().getSession(false);
    if (httpSession != null) {
      httpSession.invalidate();
    }
  }

  /**
   * Puts the server id and session id into the MDC; removeLoggingContext clears both, along with
   * the user key.
   */
  public static void settupLoggingContext(HttpSession session) {
    MDC.put("server", InitTab.getInstance().getEnvironment().getServerId());
    MDC.put("session", session.getId());
  }

  public static void setupLoggingContext(UserBase user) {
    // A null user leaves any existing user key unchanged.
    if (user != null) {
      MDC.put("user", user.getID());
    }
  }

  /**
   * Removes the server, session and user keys that the setup methods put, plus one more key.
   */
  public static void removeLoggingContext() {
    MDC.remove("server");
    MDC.remove("session");
    MDC.remove("user");
    MDC.remove("xxx");
  }
}
