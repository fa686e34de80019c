/*
 * Static helpers shared by the filter and the config: the common logger and the session attribute
 * names, detection of error parameters sent by the auth server, the building of the authorization
 * redirect URL from AuthConfig, and storing a generic error message in the session.
 */
package com.elnovio.pl.auth;

import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.intentionallogging.IntentionalLogger;
import gw.api.system.PLLoggerCategory;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.http.client.utils.URIBuilder;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

class AuthHelper {
  public static final IntentionalLogger IL = IntentionalLogger.from(PLLoggerCategory.PLUGIN);
  private static final Marker MARKER = MarkerFactory.getMarker("AuthHelper");
  
  public static final String SESSION_ATTRIBUTE_OAUTH_STATE = "OAuth-State";
  public static final String SESSION_ATTRIBUTE_OAUTH_NONCE = "OAuth-Nonce";
  public static final String SESSION_ATTRIBUTE_OAUTH_CODE = "OAuth-Code";
  public static final String SESSION_ATTRIBUTE_OAUTH_ERROR = "OAuth-Error";
  public static final String SESSION_ATTRIBUTE_FILTER_ACTIVE = "OAuth-Filter-Active";
  public static final String RESPONSE_TYPE_CODE = "code";
  public static final String DEFAULT_SCOPES = "openid profile email";

  /**
   * Keeps only the first value of each request parameter, so ?error=a&error=b gives error=a, then
   * passes the map on to the error check.
   */
  static void checkResponseForErrors(HttpServletRequest request) throws Exception {
    Map<String, Object> responseMap = new HashMap<>();

    request.getParameterMap().entrySet().forEach(e -> {
      responseMap.put(e.getKey(), e.getValue()[0]);
      IL.logDebugEvent(MARKER, "Adding " + e.getKey() + " to responseMap");
    });

    checkAuthServerResponseForErrors(responseMap);
  }

  /**
   * Two naming styles are recognised. errorCode with errorSummary takes precedence over error with
   * error_description. Either one present throws, and a missing description shows as null, as in
   * "access_denied; null".
   */
  static void checkAuthServerResponseForErrors(Map<String, Object> responseMap) throws Exception {
    String error = (String) responseMap.get("errorCode");
    String errorDescription;

    if (error != null) {
      errorDescription = (String) responseMap.get("errorSummary");
    } else {
      error = (String) responseMap.get("error");
      errorDescription = (String) responseMap.get("error_description");
    }

    if (error != null) {
      throw new Exception("An error occurred while calling the Auth Server. " + error + "; " + errorDescription);
    }
  }

  /**
   * Starts from the configured auth URI and appends query parameters in a fixed order; URIBuilder
   * encodes each value. idp is added only when it is non-blank, while client_id and redirect_uri
   * are always added.
   */
  static String assembleAuthUri(String state, String nonce, AuthConfig authConfig) throws URISyntaxException {
    URIBuilder uriBuilder = new URIBuilder(authConfig.getAuthUri());

    if (StringUtils.isNotBlank(authConfig.getIdp())) {
      uriBuilder.addParameter("idp", authConfig.getIdp());
    }

    uriBuilder.addParameter("client_id", authConfig.getClientId());
    uriBuilder.addParameter("response_type", RESPONSE_TYPE_CODE);
    uriBuilder.addParameter("scope", getScopes(authConfig));
    uriBuilder.addParameter("state", state);
    uriBuilder.addParameter("nonce", nonce);
    uriBuilder.addParameter("redirect_uri", authConfig.getRedirectUri());

    return uriBuilder.build().toString();
  }

  private static String getScopes(AuthConfig authConfig) {
    // Only null falls back to the default. AuthConfig's lookup never returns an empty string, so
    // an unset init parameter reaches this default.
    String scopes = authConfig.getScopes() == null ? DEFAULT_SCOPES : authConfig.getScopes();
    IL.logDebugEvent(MARKER, "Scopes are set to " + scopes);

    return scopes;
  }

  /**
   * A null request is replaced by the current request from the web controller. The message is
   * fixed, and its presence in the session is what the filter tests.
   */
  static void storeErrorMessageInSession(HttpServletRequest httpServletRequest) {
    if(httpServletRequest == null) {
      httpServletRequest = PLDependencies.getWebController().getRequestInfo().getRequestWrapper().getRequest();
    }
    httpServletRequest.getSession(true).setAttribute(SESSION_ATTRIBUTE_OAUTH_ERROR, "An error occurred during authentication. Please contact your system administrator.");
  }
}
