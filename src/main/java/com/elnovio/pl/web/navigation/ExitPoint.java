/*
 * Acts as a client-side exit action rather than a rendered page: it renders nothing and, when
 * processed, returns a redirect or popup command for the browser. processExitPoint clears the
 * session cookie for a logout exit; for other exits it cancels changes in the window's frame, or
 * pops that frame for multi-cluster navigation. It then builds the target URL from the configured
 * URL and the child ExitPointParameter values, reports multi-cluster exits to the session tracker
 * and returns the command. Pushing a logout exit logs the session out and then navigates with go
 * instead of push.
 */
package com.elnovio.pl.web.navigation;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Maps;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.auth.LoginHelper;
import com.elnovio.pl.web.controller.WebRequestInfo;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.navigation.screen.ScreenWidget;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.client.Command;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.servlet.ServletContext;
import javax.servlet.SessionCookieConfig;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

/**
 * A navigation class of an exit location, which defines the URL to redirect to when leaving the application.
 * <b>Class is not real location, but it's client action</b>
 * <b>Used for defining redirect URL and proper frame closing/switching. Uses data from ExitPointConfig </b>
 */
public class ExitPoint extends Location<ExitPointConfig> {

  public ExitPoint(ExitPointConfig config) {
    super(config);
  }

  public boolean shouldForcePush() {
    return true;
  }

  protected void doGoOrPush(Destination destination, boolean push, NavigationStackManager navigator) {
    //if we want to push a logout ExitPoint => log out of the session first
    if (push && isLogout()) {
      LoginHelper.logoutSession(
          PLDependencies.getWebController().getRequestInfo(),
          PLDependencies.getLoginManager(), false
      );

      // then go to the destination
      PLDependencies.getNavigator().go(destination);
    } else {
      //otherwise use the default navigation
      super.doGoOrPush(destination, push, navigator);
    }
  }

  public HtmlPart render(RenderContext context) {
    return HtmlPart.EMPTY;
  }

  public Command processExitPoint() {

    boolean isMultiClusterNavigation = getExitPointConfig().isMultiClusterNav();

    // if exit point Logout is "hit" then clear the session cookie
    //no nav code
    if (isLogout()) {
      WebRequestInfo requestInfo = PLDependencies.getWebController().getRequestInfo();
      clearSessionCookie(requestInfo.getRequestWrapper().getRequest().getServletContext(),
          requestInfo.getResponse());
    } else {
      Navigator navigator = PLDependencies.getNavigator();
      if (navigator != null) {
        // navigation within a cluster cancels the changes in the window's frame,
        // multi-cluster navigation pops the window's frame
        if (!isMultiClusterNavigation) {
          navigator.executeInFrame(getWindow(), () -> {
            cancelChanges();
            return null;
          });
        } else {
          navigator.getFrame(getWindow()).pop();
        }
      }

    }
    // Filled by getURLWithParameters with the parameters that neither replace a {name} token nor
    // go into a GET query string; only the redirect command sends them.
    List<ExitPointParameter> parametersForPost = new ArrayList<>();
    String redirectURL = getURLWithParameters(parametersForPost);

    if (isMultiClusterNavigation) {
      PLDependencies.getMultiClusterSessionTracker().exitCluster(redirectURL);
    }

    // A popup leaves out the POST parameters and opens the URL in the target window.
    if (isPopup()) {
      return createPopupClientCmd(redirectURL, getTargetWindowName(), getPopupFeatures());
    }
    return createRedirectClientCmd(redirectURL, parametersForPost);
  }

  private Command createPopupClientCmd(String url, String popupWindowName, String popupFeatures) {
    Map<String, Object> popupArgs = new HashMap<>();
    popupArgs.put("url", url);
    popupArgs.put("target", popupWindowName);
    popupArgs.put("features", popupFeatures);
    return Command.POPUP.build(popupArgs);
  }

  private Command createRedirectClientCmd(String url, List<ExitPointParameter> parametersForPost) {
    Map<String, Object> redirectParams = new HashMap<>();
    redirectParams.put("method", getExitPointConfig().getMethod().toString());
    redirectParams.put("url", url);
    redirectParams.put("postParams", getParametersForPost(parametersForPost));
    redirectParams.put("isMultiClusterNav", String.valueOf(getExitPointConfig().isMultiClusterNav()));
    redirectParams.put("exitPoint", getId());
    redirectParams.put("isLogout", isLogout());
    return Command.REDIRECT.build(redirectParams);
  }

  /**
   * Expires the session cookie by sending one with the same name, domain and path, an empty value
   * and max age 0; the path falls back to the context path when the config has none, since a
   * browser replaces only a cookie whose path matches.
   */
  public static void clearSessionCookie(ServletContext context, HttpServletResponse response) {
    SessionCookieConfig scConfig = context.getSessionCookieConfig();
    String sessionCookieName = getSessionCookieName(scConfig);
    Cookie c = new Cookie(sessionCookieName, "");
    if (scConfig.getDomain() != null) {
      c.setDomain(scConfig.getDomain());
    }
    if (scConfig.getPath() != null) {
      c.setPath(scConfig.getPath());
    } else {
      c.setPath(context.getContextPath());
    }
    c.setMaxAge(0);
    c.setHttpOnly(scConfig.isHttpOnly());
    c.setSecure(scConfig.isSecure());
    response.addCookie(c);
  }

  @VisibleForTesting
  public static String getSessionCookieName(SessionCookieConfig scConfig) {
    // Falls back to the standard servlet session cookie name when the config sets none.
    return Optional.ofNullable(scConfig.getName()).orElse("JSESSIONID");
  }

  @Override
  protected boolean isNotifyBaseLocationOnPop() {
    return false;
  }

  private boolean isLogout() {
    return getExitPointConfig().isLogout();
  }

  private String getPopupFeatures() {
    Map<String, String> features = Maps.newHashMap();
    int width = getExitPointConfig().getWidth();
    // Width and height are included only when positive, and scrollbars=yes only when one of them
    // is, so with neither the result is empty; width 400 alone gives width=400 and scrollbars=yes
    // joined by a comma in map order.
    if (width > 0) {
      features.put("width", String.valueOf(width));
    }
    int height = getExitPointConfig().getHeight();
    if (height > 0) {
      features.put("height", String.valueOf(height));
    }
    if (!features.isEmpty()) {
      features.put("scrollbars", "yes");
    }
    return features.entrySet().stream()
                   .map(entry -> entry.getKey() + "=" + entry.getValue())
                   .collect(Collectors.joining(","));
  }

  private String getTargetWindowName() {
    String target = getExitPointConfig().getTarget();
    // With no target configured, _blank opens the popup in a new window.
    return StringUtils.isEmpty(target) ? "_blank" : target;
  }

  public boolean isPopup() {
    return getExitPointConfig().isPopup();
  }

  protected String getURLWithParameters(List<ExitPointParameter> parametersForPost) {
    String result = getExitPointConfig().getUrl();
    Iterator<ExitPointParameter> exitParams = childrenOfType(ExitPointParameter.class).iterator();
    while (exitParams.hasNext()) {
      ExitPointParameter exitParam = exitParams.next();
      String paramName = exitParam.getUrlParam();
      String paramValue = exitParam.getStringOrEncodedParamValue();
      String toReplace = getTokenToReplace(paramName);
      // if the url contains {<param name>} where <param name> is the
      // name of the parameter, then replace it with the encoded val.
      // otherwise, if the method is GET, add it as a parameter,
      // else keep it for the POST parameters
      if (result.contains(toReplace)) {
        // Every occurrence of the token is replaced and a null value clears it; for example, URL
        // /x/{id} with id 7 gives /x/7.
        result = StringUtils.replace(result, toReplace, paramValue == null ? "" : paramValue);
      } else if (getExitPointConfig().getMethod() == ExitPointConfig.HttpMethod.GET) {
        result = addParameterToUrl(result, paramName, paramValue);
      } else {
        parametersForPost.add(exitParam);
      }
    }
    return result;
  }

  private String addParameterToUrl(String url, String paramName, String paramValue) {
    // Starts the query with ? or continues it with &, and a null value adds the bare name; for
    // example, /a?b=1 plus c=2 gives /a?b=1&c=2.
    url = url + (url.indexOf('?') == -1 ? '?' : '&');
    url += paramName;
    if (paramValue != null) {
      url += '=';
      url += paramValue;
    }
    return url;
  }

  private Map<String, String> getParametersForPost(List<ExitPointParameter> parametersForPost) {
    Map<String, String> paramMap = new HashMap<>();
    // Uses getValue's toString here, not getStringOrEncodedParamValue as the URL does; parameters
    // without a name are dropped and a null value becomes an empty string.
    parametersForPost
        .stream()
        .filter(param -> param.getUrlParam() != null)
        .forEach(param -> paramMap.put(param.getUrlParam(),
            param.getValue() == null ? "" : param.getValue().toString()));
    return paramMap;
  }

  private String getTokenToReplace(String paramName) {
    return '{' + paramName + '}';
  }

  public ScreenWidget getScreen() {
    return null;
  }

  public String getTitle() {
    throw new UnsupportedOperationException();
  }


  private ExitPointConfig getExitPointConfig() {
    return getConfig();
  }

}
