package com.elnovio.pl.system.service.context;

import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.exception.InvalidSessionException;

import entity.User;

import gw.api.system.cluster.UserSessionInfo;
import gw.pl.persistence.core.Key;

import org.jetbrains.annotations.NotNull;

/**
 * Holds service tokens keyed by session id, along with per-session attributes, timeouts and
 * activity state.
 */
public interface ServiceTokenManager extends Startable {

  public ServiceToken unlockToken(String sessionId) throws InvalidSessionException;

  public ServiceToken createAuthenticatedToken(Key userId);

  /**
   * Variant that takes the user entity, so the new session can use that user's timeout.
   */
  public ServiceToken createAuthenticatedToken(User user);

  public ServiceToken createUnauthenticatedToken();

  public void removeToken(ServiceToken token);

  /**
   * The token is kept from expiring until resumeTokenTimeout is called.
   */
  public void suspendTokenTimeout(ServiceToken token);

  public void resumeTokenTimeout(ServiceToken token);

  public ServiceToken[] getActiveServiceTokens();

  /**
   * Returns one entry per user, not one per session.
   */
  public UserSessionInfo[] getActiveUserSessions();

  public void reapExpiredServiceTokens();

  public void setSessionAttribute(ServiceToken token, String key, Object value);

  public Object getSessionAttribute(ServiceToken token, String key);

  public boolean hasSessionAttribute(ServiceToken token, String strAttr);

  /**
   * Touch the session so the session last accessed time will be updated.
   * @return the session timeout in seconds.
   */
  public int touch(@NotNull ServiceToken token);

  /**
   * Touch the session if it is still active so the session last accessed time will be updated. We don't want to
   * update the session access timestamp if the session has already timed out.
   * @return the session timeout in seconds or -1 if the session has already timed out.
   */
  public int touchIfActive(@NotNull ServiceToken token);

  /**
   * Returns true if the service token represents an active session.
   */
  public boolean isActive(ServiceToken token);

  /**
   * Mark the session as inactive if its modification timestamp as of the specified timestamp is in the passed-in
   * sessions collection. We have to pass in the original sessions because in the time between when the sessions were
   * initially collected and when this method is later called, the session may have been accessed again. By reverifying
   * that the sessions have not been modified we do not mistakenly mark an active session as inactive.
   */
  public void markAsInactive(Iterable<UserSessionInfo> sessions);
}
