package com.elnovio.pl.system.websocket;

import com.elnovio.pl.system.service.context.ServiceToken;

import entity.User;

import java.lang.ref.WeakReference;
import java.util.Optional;

import javax.servlet.http.HttpSession;
import javax.websocket.Session;

/**
 * Class to encapsulate elements of a websocket session and the necessary
 * elements also held in the http session.
 */
public class WebSocketContext {

  private final WeakReference<ServiceToken> _serviceToken;
  private final WeakReference<Session> _wsSession;
  private final WeakReference<HttpSession> _httpSession;
  private final String _id;

  /**
   * Constructor that builds a webSocketContext.
   *
   * @param httpSession  - The httpSession at the time of the upgrade request.
   * @param serviceToken - The valid serviceToken at the time of the upgrade request.
   * @param wsSession    - The newly made WebSocket session.
   */
  public WebSocketContext(final HttpSession httpSession, final ServiceToken serviceToken, final Session wsSession) {
    _serviceToken = new WeakReference<>(serviceToken);
    _wsSession = new WeakReference<>(wsSession);
    _httpSession = new WeakReference<>(httpSession);

    if (!isValid()) {
      throw new RuntimeException("Attempted to initialize a WebSocketContext with a null ServiceToken Object or Session");
    }

    _id = getHttpSession().getId();
  }

  /**
   * Return whether this call is valid See if the HttpSession AND WebSocket session exist. Also see if the WebSocket's HttpSession link value matches
   * that of the HttpSession
   *
   * @return Whether This {@link WebSocketContext} is valid.
   */
  public boolean isValid() {
    final ServiceToken serviceToken = getServiceToken();
    if ((serviceToken == null) || !serviceToken.isAuthenticatedUser()) {
      return false;
    }

    // Getting the reference in a local variable before doing anything with it to make sure the same one is used between checks.
    final Session wsSession = getWsSession();
    if ((wsSession == null) || !wsSession.isOpen()) {
      return false;
    }

    // Getting the reference in a local variable before doing anything with it to make sure the same one is used between checks.
    final HttpSession httpSession = getHttpSession();
    if (httpSession == null) {
      return false;
    }

    final Object httpIdInWSProperties = wsSession.getUserProperties().get(WebSocketServer.HTTP_ID_KEY);
    if (!httpSession.getId().equals(httpIdInWSProperties)) {
      return false;
    }

    if (serviceToken.getUser() == null) {
      return false;
    }

    return true;
  }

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

  public Optional<User> getUser() {
    final ServiceToken token = _serviceToken.get();
    if ((token == null) || !token.isAuthenticatedUser()) {
      return Optional.empty();
    }

    final User user = token.getUser();
    if (user == null) {
      return Optional.empty();
    }

    return Optional.of(user);
  }

  public Optional<String> getUsername() {
    final Optional<User> optUser = getUser();
    if (!optUser.isPresent()) {
      return Optional.empty();
    }

    return Optional.of(optUser.get().getDisplayName());
  }
}
