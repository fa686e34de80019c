/*
 * Collects single-sign-on client settings once, when it is built, and hands them out through
 * getters. Scopes come from servlet filter init parameters, where a key with the environment name
 * added wins over the plain key. The identity provider, client id and the auth, redirect and home
 * URIs come only from process environment variables. Whether the filter is active is read again
 * from its environment variable on each call to isFilterActive.
 */
package com.elnovio.pl.auth;

import javax.servlet.FilterConfig;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

public class AuthConfig {
  private static final Marker MARKER = MarkerFactory.getMarker("AuthConfig");
  
  // SSO Client Configuration Keys
  public static final String CONFIG_IDP = "idp";
  public static final String CONFIG_IDP_ENV_VAR = "SSO_IDP_EXT";
  public static final String CONFIG_CLIENT_ID = "client-id";
  public static final String CONFIG_CLIENT_ID_ENV_VAR = "SSO_CLIENT_ID_EXT";
  public static final String CONFIG_AUTH_URI = "auth-uri";
  public static final String CONFIG_AUTH_URI_ENV_VAR = "PLUGIN_SSO_AUTH_URI";
  public static final String CONFIG_REDIRECT_URI = "redirect-uri";
  public static final String CONFIG_REDIRECT_URI_ENV_VAR = "PLUGIN_SSO_REDIRECT_URI";
  public static final String CONFIG_HOME_URI = "home-uri";
  
  public static final String CONFIG_HOME_URI_ENV_VAR = "SSO_HOME_URI_EXT";
  public static final String CONFIG_FILTER_ACTIVE = "filter-active";
  public static final String CONFIG_FILTER_ACTIVE_ENV_VAR = "SSO_FILTER_ACTIVE_EXT";
  public static final String CONFIG_SCOPES = "scopes";
  
  private boolean filterActive = false;
  private String idp;
  private String clientId;
  private String authUri;
  private String redirectUri;
  private String homeUri;
  private String scopes;
  
  /**
   * Returns null when the variable is unset, and logs whatever value it read.
   */
  private String getEnvironmentVariable(String varName) {
    String toReturn = System.getenv().get(varName);
    AuthHelper.IL.logDebugEvent(MARKER, "Auth Config - getting env variable " + varName + " returning " + toReturn);
    
    return toReturn;
  }

  /**
   * The env argument picks environment-specific init parameters; with env "dev", the key
   * "scopes-dev" is tried before "scopes". The filter-active key is sent to isFilterActive
   * instead, so the value parsed here is always "TRUE" or "FALSE".
   */
  public AuthConfig(String env, FilterConfig filterConfig) {
    AuthHelper.IL.logDebugEvent(MARKER, "Auth Config - entering constructor");
    String filterActive = getFilterConfigValue(env, filterConfig, CONFIG_FILTER_ACTIVE);
    if (StringUtils.isNotBlank(filterActive)) {
      this.filterActive = Boolean.parseBoolean(filterActive);
    }
    
    // Stays null when neither init parameter is set; AuthHelper then falls back to its default
    // scopes.
    this.scopes = getFilterConfigValue(env, filterConfig, CONFIG_SCOPES);
    
    // the remaining settings come from environment variables
    idp = getEnvironmentVariable(CONFIG_IDP_ENV_VAR);
    
    clientId = getEnvironmentVariable(CONFIG_CLIENT_ID_ENV_VAR);
    authUri = getEnvironmentVariable(CONFIG_AUTH_URI_ENV_VAR);
    redirectUri =  getEnvironmentVariable(CONFIG_REDIRECT_URI_ENV_VAR);
    homeUri = getEnvironmentVariable(CONFIG_HOME_URI_ENV_VAR);
    AuthHelper.IL.logDebugEvent(MARKER, "Auth Config\nIDP:" +idp + "\nClientID:" + clientId  +"\nauthUri:" + authUri
        +"\nredirectUri:" + redirectUri +"homeUri:" + homeUri + "\nscopes:" + scopes);
  }

  /**
   * Returns the init parameter keyPrefix-env if it is non-empty, then the plain keyPrefix, and
   * otherwise null, so an empty string never comes back. For example, "scopes" with env "local"
   * tries "scopes-local" first and then "scopes". The filter-active key, matched ignoring case,
   * skips the init parameters altogether.
   */
  private String getFilterConfigValue(String env, FilterConfig filterConfig, String keyPrefix) {
    if (keyPrefix.equalsIgnoreCase(CONFIG_FILTER_ACTIVE)) {
      if (isFilterActive()) 
        return "TRUE"; 
      else 
        return "FALSE";
    } 
    
    // environment-specific init parameter first, then the plain one
    String key = keyPrefix + "-" + env;
    String value = filterConfig.getInitParameter(key);
    if (StringUtils.isNotEmpty(value)) {
      return value;
    }

    value = filterConfig.getInitParameter(keyPrefix);
    if (StringUtils.isNotEmpty(value)) {
      return value;
    }

    return null;
  }

  /**
   * Boolean.parseBoolean is true only for "true" in any letter case, so "yes" or "1" give false,
   * and a variable that is unset or blank also gives false.
   */
  public boolean isFilterActive() {
    String toReturn = System.getenv().get(CONFIG_FILTER_ACTIVE_ENV_VAR);
    boolean toReturnBoolean;
    if(StringUtils.isNotBlank(toReturn)) {
      toReturnBoolean = Boolean.parseBoolean(toReturn);  
    }
    else
      toReturnBoolean = false;
    AuthHelper.IL.logDebugEvent(MARKER, "Checking if SSO is enabled, returning " + toReturn);
    return toReturnBoolean;
  }

  public String getIdp() {
    return idp;
  }

  public String getClientId() {
    return clientId;
  }

  public String getAuthUri() {
    return authUri;
  }

  public String getRedirectUri() {
    return redirectUri;
  }

  public String getHomeUri() {
    return homeUri;
  }

  public String getScopes() {
    return scopes;
  }
}
