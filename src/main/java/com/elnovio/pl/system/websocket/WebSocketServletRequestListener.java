package com.elnovio.pl.system.websocket;

import com.google.common.base.Strings;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.service.context.ServiceToken;
import com.elnovio.pl.web.controller.request.WebRequestWrapper;
import com.elnovio.pl.web.controller.request.WebRequestWrapperFactory;

import java.lang.ref.WeakReference;

import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class WebSocketServletRequestListener implements ServletRequestListener {
  private static final ThreadLocal<UpgradeRequest> UPGRADE_REQUEST_THREAD_LOCAL = new ThreadLocal<UpgradeRequest>() {
    @Override
    protected UpgradeRequest initialValue() {
      return null;
    }
  };

  @Override
  public void requestDestroyed(final ServletRequestEvent sre) {
  }

  private boolean isWebSocketUpgradeRequest(final HttpServletRequest httpReq) {
    return Strings.nullToEmpty(httpReq.getHeader("Upgrade")).equalsIgnoreCase("websocket");
  }

  @Override
  public void requestInitialized(final ServletRequestEvent sre) {
    final HttpServletRequest httpReq = (HttpServletRequest) sre.getServletRequest();

    if (httpReq == null) {
      // This is NOT supposed to happen. Really.
      return; //just get out of here.
    }

    //Add the Origin attribute to the HttpSession on every request for re-sends after a ISE
    addOriginAttrToSession(httpReq);

    // Since this event gets called for every request, we do nothing and return for all request that are not upgrade requests.
    // A WebSocket handshake is recognized by "upgrade: websocket" in one of its header attributes.
    if (!isWebSocketUpgradeRequest(httpReq)) {
      return;
    }

    UPGRADE_REQUEST_THREAD_LOCAL.set(null);

    //Check to see if an Http Session exists.
    final HttpSession httpSession = httpReq.getSession(false);

    //If http session != null we know that the browser had a handshake that thought everything was fine.
    //So here we will make sure we approve it one more time before we set the threadLocal
    if (httpSession != null) {
      if (!isValidSiteRequest(httpReq)) {
        WebSocketSessionManager.removeSession(httpSession);
        PLLoggerCategory.UI_REQUEST.error("HttpServletRequest did not pass isValidSiteRequest.");
        return;
      }
      final ServiceToken serviceToken = (ServiceToken) httpSession.getAttribute("SVC_TKN");
      if (!serviceToken.isAuthenticatedUser()) {
        PLLoggerCategory.UI_REQUEST.error("Websocket upgrade request handed a valid session but with un-authenticated user.");
        return;
      }
      UPGRADE_REQUEST_THREAD_LOCAL.set(new UpgradeRequest(httpSession, httpReq, serviceToken));

    } else {
      UPGRADE_REQUEST_THREAD_LOCAL.set(null);
    }
  }

  // This will be used to put a origin in the session, so when we check if it's a valid siteRequest later,
  // we are able to check against a master value that was stored at the start of the session.
  private void addOriginAttrToSession(final HttpServletRequest httpReq) {
    final String HTTP_HEADER_HOST_KEY = "Host";

    final HttpSession httpSession = httpReq.getSession(false);

    if (httpSession != null) {
      final String originFromSession = (String) httpSession.getAttribute("origin");

      if (Strings.isNullOrEmpty(originFromSession)) {
        httpSession.setAttribute("origin", httpReq.getHeader(HTTP_HEADER_HOST_KEY));
      }
    }
  }

  private boolean isValidSiteRequest(final HttpServletRequest req) {
    final HttpSession httpSession = req.getSession(false);
    final String httpSessionId = httpSession.getId();
    String requestSessionId = "";
    String reqOrigin = req.getHeader("Origin");
    if (reqOrigin == null) {
      return false;
    }

    final String[] splitOrigin = reqOrigin.split("//");

    if (splitOrigin.length > 1) {
      reqOrigin = splitOrigin[1];
    } else {
      reqOrigin = splitOrigin[0];
    }

    final String httpOrigin = (String) httpSession.getAttribute("origin");

    if ((reqOrigin == null) || (httpOrigin == null) || !reqOrigin.equals(httpOrigin)) {
      return false;
    }

    final Cookie[] cookies = req.getCookies();
    if (cookies != null) {
      for (final Cookie cookie : cookies) {
        if (cookie.getName().contains("JSESSIONID")) {
          requestSessionId = cookie.getValue();
          break;
        }
      }
    }

    return httpSessionId.equals(requestSessionId);
  }

  /**
   * Static method to get the upgrade request. Clears the UpgradeRequest parameter specifically saying that it is a throw away request.
   *
   * @return An evaluated UpgradeRequest.
   */
  public static UpgradeRequest getAndClearUpgradeRequest() {
    final UpgradeRequest upgradeRequest = UPGRADE_REQUEST_THREAD_LOCAL.get();
    UPGRADE_REQUEST_THREAD_LOCAL.set(null);
    return upgradeRequest;
  }

  public static class UpgradeRequest {
    private final WeakReference<HttpSession> _httpSession;
    private final WebRequestWrapper _webRequestWrapper;
    private final String _origin;
    private final WeakReference<ServiceToken> _serviceToken;

    private UpgradeRequest(final HttpSession httpSession, final HttpServletRequest req, final ServiceToken serviceToken) {
      _httpSession = new WeakReference<>(httpSession);
      _serviceToken = new WeakReference<>(serviceToken);
      if (req != null) {
        _origin = req.getHeader("Origin");
        _webRequestWrapper = WebRequestWrapperFactory.build(req);
      } else {
        _origin = null;
        _webRequestWrapper = null;
      }

    }

    public ServiceToken getServiceToken() {
      return _serviceToken.get();
    }

    public WebRequestWrapper getWebRequestWrapper() {
      return _webRequestWrapper;
    }

    public String getOrigin() {
      return _origin;
    }

    public HttpSession getHttpSession() {
      return _httpSession.get();
    }
  }
}
