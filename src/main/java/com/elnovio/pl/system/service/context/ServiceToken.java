package com.elnovio.pl.system.service.context;

import com.elnovio.pl.system.dependency.PLDependencies;

import entity.User;

import gw.pl.persistence.core.Key;

import java.io.Serializable;
import java.util.UUID;

/**
 * Identifies a service context: a session, known by its own session id, and the user it runs as once
 * authenticated. ServiceTokenManagerImpl keeps the session data of each token by its session id.
 */
public class ServiceToken implements Serializable {
  private final String _sessionID = UUID.randomUUID().toString();
  private Key _userID;

  public String getSessionID() {
    return _sessionID;
  }

  public Key getUserID() {
    return _userID;
  }

  public void setUserID(Key userID) {
    _userID = userID;
  }

  public boolean isAuthenticatedUser() {
    return _userID != null;
  }

  /**
   * Loads the user this token runs as; null when the token is not authenticated.
   */
  public User getUser() {
    return _userID == null ? null : (User) PLDependencies.getCommonDependencies().getEntitySource().loadBean(_userID);
  }
}
