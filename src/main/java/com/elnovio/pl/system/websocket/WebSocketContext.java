package com.elnovio.pl.system.websocket;

import com.elnovio.pl.system.service.context.ServiceToken;

import entity.User;

import java.lang.ref.WeakReference;
import java.util.Optional;

import javax.servlet.http.HttpSession;
import javax.websocket.Session;

// The WebSocketContext serves to encapsulate information on an established websocket connection.
public class WebSocketContext {
  /**
   * All three are weak references, so any getter may return null once the referent is collected;
   * isValid() covers that.
   */
  private final WeakReference<ServiceToken> _serviceToken;
  private final WeakReference<Session> _wsSession;
  private final WeakReference<HttpSession> _httpSession;
  private final String _id;

  public WebSocketContext(HttpSession httpSession, ServiceToken serviceToken, Session wsSession) {
    _serviceToken = new WeakReference<>(serviceToken);
    _wsSession = new WeakReference<>(wsSession);
    _httpSession = new WeakReference<>(httpSession);
    // Validation runs before _id is set. The socket must already carry HTTP_ID_KEY equal to this
    // HTTP session's id, or construction throws.
    if (!this.isValid()) {
      throw new RuntimeException("Attempted to initialize a WebSocketContext with a null ServiceToken Object or Session");
    }
    _id = this.getHttpSession().getId();
  }

  // If this WebSocketContext is invalid, it might be cleaned up off of the WebSocketSessionManager.
  @SuppressWarnings("WeakerAccess")
  public boolean isValid() {
    ServiceToken services = this.getServiceToken();
    if (services == null || !services.isAuthenticatedUser()) {
      return false; // Invalidate if inactive OR if not a valid user.
    }

    Session wsSession = this.getWsSession();
    //noinspection RedundantIfStatement
    if (wsSession == null || !wsSession.isOpen()) {
      return false; // The web socket session has become null or closed.
    }

    HttpSession httpSession = this.getHttpSession();
    if (httpSession == null) {
      return false; // The http session has become null.
    }

    // The socket must still point at this same HTTP session; a missing or different stored id
    // makes the context invalid.
    Object httpIdProperty = wsSession.getUserProperties().get(com.elnovio.pl.system.websocket.WebSocketServer.HTTP_ID_KEY);
    if (!httpSession.getId().equals(httpIdProperty)) {
      return false;
    }

    User user = services.getUser();
    //noinspection RedundantIfStatement
    if (user == null) {
      return false; // The user has become null.
    }

    return true; // Everything still exists; therefore, this context is still valid.
  }

  // Useful for getting the context from the Manager.
  public String getId() {
    return _id;
  }

  public HttpSession getHttpSession() {
    return _httpSession.get();
  }

  public ServiceToken getServiceToken() {
    return _serviceToken.get();
  }

  public Session getWsSession() {
    return _wsSession.get();
  }

  /**
   * Empty when the token was collected, the user is not authenticated, or the token has no User.
   */
  public Optional<User> getUser() {
    ServiceToken serviceToken = _serviceToken.get();
    if (serviceToken == null) {
      return Optional.empty();
    }

    if (!serviceToken.isAuthenticatedUser()) {
      return Optional.empty();
    }

    User user = serviceToken.getUser();
    return user == null ? Optional.empty() : Optional.of(user);
  }

  public Optional<String> getUsername() {
    Optional<User> optUser = this.getUser();
    if (!optUser.isPresent()) {
      return Optional.empty();
    }
    // The display name is what WebSocketSessionManager uses as the username key.
    return Optional.of(optUser.get().getDisplayName());
  }
}
