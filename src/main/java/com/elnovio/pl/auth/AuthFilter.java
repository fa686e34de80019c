/*
 * A servlet filter that puts requests behind an authorization-code login when its activation flag
 * is on. init builds an AuthConfig for the environment named by system properties, and doFilter
 * then uses it for each HTTP request. When the filter is active, stored errors or error parameters
 * end the request; authenticated users pass through; otherwise the user is redirected to the auth
 * server, or a returned code is checked against the saved state. Failures are logged, flagged in
 * the session through AuthHelper and answered with a redirect to the home URI.
 */
package com.elnovio.pl.auth;

import entity.User;

import gw.api.system.server.ServerUtil;
import gw.servlet.ServletUtils;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.SecureRandom;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

public class AuthFilter implements Filter {
  private static final Marker MARKER = MarkerFactory.getMarker("AuthFilter");
  /**
   * Filled in with the product code, so the code "ab" gives the property "gw.ab.env".
   */
  private static final String PROPERTY_ENV_TOMCAT = "gw.%s.env";
  private static final String PROPERTY_ENV_JETTY = "env";
  private static final String DEFAULT_ENV = "local";
  /**
   * One shared generator supplies the characters for every state and nonce value.
   */
  private static final SecureRandom RANDOM = new SecureRandom();

  private AuthConfig authConfig;

  /**
   * Tries the product-specific property, then "env", then "local"; an empty value counts as
   * absent.
   */
  private String getActiveEnv() {
    String productCode = ServerUtil.getProduct().getProductCode();
    String env = System.getProperty(String.format(PROPERTY_ENV_TOMCAT, productCode));
    if (StringUtils.isEmpty(env)) {
      env = System.getProperty(PROPERTY_ENV_JETTY);
      if (StringUtils.isEmpty(env)) {
        env = DEFAULT_ENV;
      }
    }
    return env;
  }

  @Override
  public void init(FilterConfig filterConfig) throws ServletException {
    AuthHelper.IL.logDebugEvent(MARKER, "Entering Init");
    // doFilter reads authConfig, so this must run before any request is filtered.
    authConfig = new AuthConfig(getActiveEnv(), filterConfig);
  }

  @Override
  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException { 
    AuthHelper.IL.logDebugEvent(MARKER, "Entering doFilter");

    HttpServletRequest httpServletRequest = null;
    HttpServletResponse httpServletResponse = null;

    if (request instanceof HttpServletRequest && response instanceof HttpServletResponse) { 
      httpServletRequest = (HttpServletRequest) request;
      httpServletResponse = (HttpServletResponse) response;

      // Stored as "true" or "false" on every HTTP request; this creates a session if none exists
      // yet.
      setSessionAttribute(httpServletRequest, AuthHelper.SESSION_ATTRIBUTE_FILTER_ACTIVE, Boolean.valueOf(authConfig.isFilterActive()).toString());
      if (!authConfig.isFilterActive()) {
        chain.doFilter(request, response);
      } else {
        // check session for error message and cease if details displayed
        if (isErrorInSession(chain, httpServletRequest, httpServletResponse)) {
          return;
        }

        // check response for error and cease if details displayed
        if (isErrorInResponseFromAuthServer(httpServletRequest, httpServletResponse)) {
          return;
        }

        User user = ServletUtils.getAuthenticatedUser(httpServletRequest, false);
        if (user != null) {
          // already authenticated
          chain.doFilter(httpServletRequest, httpServletResponse);

        } else {

          String code = request.getParameter(AuthHelper.RESPONSE_TYPE_CODE);
          String codeFromSession = getSessionAttribute(httpServletRequest, AuthHelper.SESSION_ATTRIBUTE_OAUTH_CODE);

          AuthHelper.IL.logDebugEvent(MARKER, "Setting " + AuthHelper.SESSION_ATTRIBUTE_OAUTH_CODE + " to " + (codeFromSession == null ? "null" : "<hidden>"));

          // There are three cases. No code anywhere starts a login; a code parameter is a callback
          // that must be checked; a code saved only in the session lets the request through.
          if (StringUtils.isBlank(code) && StringUtils.isBlank(codeFromSession)) {
            try {
              // not authenticated and no authentication in progress, so kick it off
              // by asking the auth server to please authenticate us
              initiateAuthExchange(httpServletRequest, httpServletResponse);
            } catch (URISyntaxException uriException) {
              handleException(httpServletRequest, httpServletResponse, uriException);
            }
          } else if (StringUtils.isNotBlank(code)) {

            try {
              // Throws when the state is missing or does not match. The return below makes sure
              // the code is then never saved.
              acceptAuthResponse(httpServletRequest);
            } catch (Exception exception) {
              handleException(httpServletRequest, httpServletResponse, exception);
              return;
            }
            // this is a response from the auth exchange, so try to log in the user
            setSessionAttribute(httpServletRequest, AuthHelper.SESSION_ATTRIBUTE_OAUTH_CODE, code);
            
            // do not call the next filter; redirect to the home page instead
            httpServletResponse.sendRedirect(authConfig.getHomeUri());
          } else {
            chain.doFilter(httpServletRequest, httpServletResponse);
          }
        }
      }
    } else {
      // Requests that are not HTTP pass on unchanged.
      chain.doFilter(request, response);
    }
  }
  
  /**
   * Runs at error level for every request the active filter checks, because
   * isErrorInResponseFromAuthServer calls it before looking for errors.
   */
  private void logResponse(HttpServletRequest httpServletRequest) {
    AuthHelper.IL.logError(MARKER, "Method: " + httpServletRequest.getMethod() + "\n" +
        "Path info: " + httpServletRequest.getPathInfo() +"\n"+
        "AuthType: " +httpServletRequest.getAuthType()+"\n" +
        "Method: " +httpServletRequest.getMethod()+"\n" +
        "Context Path: " + httpServletRequest.getContextPath()+"\n" +
        "PathTranslated: " +httpServletRequest.getPathTranslated()+"\n" +
        "RequestURI: " +httpServletRequest.getRequestURI(), (Throwable) null);
  }

  /**
   * Returns true only after handleException has sent a redirect, so the caller must not write to
   * the response again.
   */
  private boolean isErrorInResponseFromAuthServer(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws IOException {
    try {
      logResponse(httpServletRequest);
      
      AuthHelper.checkResponseForErrors(httpServletRequest);
    } catch (Exception exception) {
      handleException(httpServletRequest, httpServletResponse, exception);
      return true;
    }

    return false;
  }

  /**
   * Unlike the other error path, this one continues the chain before it returns true.
   */
  private boolean isErrorInSession(FilterChain chain, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws IOException, ServletException {
    String oauthErrorMessage = getSessionAttribute(httpServletRequest, AuthHelper.SESSION_ATTRIBUTE_OAUTH_ERROR);
    if (StringUtils.isNotEmpty(oauthErrorMessage)) {
      chain.doFilter(httpServletRequest, httpServletResponse);
      return true;
    }

    return false;
  }

  /**
   * getSession(true) creates a session when none exists. The cast holds for the string values this
   * filter stores.
   */
  private String getSessionAttribute(HttpServletRequest httpServletRequest, String attributeName) {
    return (String) httpServletRequest.getSession(true).getAttribute(attributeName);
  }

  private void setSessionAttribute(HttpServletRequest httpServletRequest, String attributeName, Object value) {
    httpServletRequest.getSession(true).setAttribute(attributeName, value);
  }

  /**
   * Only a generic message goes into the session; the exception itself is only logged. The
   * redirect commits the response.
   */
  private void handleException(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, Throwable e) throws IOException {
    AuthHelper.IL.logError(MARKER, "Error in AuthFilter", e);
    AuthHelper.storeErrorMessageInSession(httpServletRequest);
    httpServletResponse.sendRedirect(authConfig.getHomeUri());
  }

  @Override
  public void destroy() {
    // purposely unimplemented
  }

  /**
   * State and nonce are saved before the redirect so acceptAuthResponse can compare the returned
   * state when the callback arrives.
   */
  private void initiateAuthExchange(HttpServletRequest req, HttpServletResponse resp) throws URISyntaxException, IOException {
    String state = randomIdentifier();
    String nonce = randomIdentifier();
    
    req.getSession(true).setAttribute(AuthHelper.SESSION_ATTRIBUTE_OAUTH_STATE, state);
    req.getSession(true).setAttribute(AuthHelper.SESSION_ATTRIBUTE_OAUTH_NONCE, nonce);
    
    resp.sendRedirect(AuthHelper.assembleAuthUri(state, nonce, authConfig));
  }

  /**
   * Joins four groups of five random ASCII letters with hyphens, making 23 characters in the shape
   * "AbcDe-fGhIj-KlMnO-pQrSt".
   */
  private String randomIdentifier() {
    String first = RandomStringUtils.random(5, 0, 0, true, false, null, RANDOM);
    return first + "-" + RandomStringUtils.random(5, 0, 0, true, false, null, RANDOM) + "-" + RandomStringUtils.random(5, 0, 0, true, false, null, RANDOM) + "-" + RandomStringUtils.random(5, 0, 0, true, false, null, RANDOM);
  }

  /**
   * A missing session state or a "state" parameter that differs throws. doFilter turns that into a
   * redirect home with an error.
   */
  private void acceptAuthResponse(HttpServletRequest httpServletRequest) throws Exception {
    String expectedState = getSessionAttribute(httpServletRequest, AuthHelper.SESSION_ATTRIBUTE_OAUTH_STATE);
    String actualState = httpServletRequest.getParameter("state");

    if (expectedState == null) {
      throw new Exception("The expected OAuth state has not been set.");
    }

    if (!expectedState.equals(actualState)) {
      throw new Exception("The OAuth state does not match.  Expected " + expectedState + " but received " + actualState + ".");
    }
  }
}
