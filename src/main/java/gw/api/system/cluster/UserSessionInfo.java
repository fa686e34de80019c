/*
 * Holds one user's session count and last-activity time, keyed by the user's persistence key, and
 * loads the User entity only when asked. The fields are final, and the Date is copied on the way
 * in and on each read, so no caller can change the stored time.
 */
package gw.api.system.cluster;

import com.google.common.base.MoreObjects;
import com.elnovio.pl.system.dependency.PLDependencies;

import entity.User;

import gw.lang.PublishInGosu;
import gw.pl.persistence.core.Key;

import java.io.Serializable;
import java.util.Date;

/**
 * Information about session counts for a user.
 */
@SuppressWarnings({"UnusedDeclaration", "RedundantIfStatement"})
@PublishInGosu
public class UserSessionInfo implements Serializable {
  private final Key _userId;
  private final int _sessionCount;
  private final Date _lastActivity;

  public UserSessionInfo(Key userId, int sessionCount, Date lastActivity) {
    _userId = userId;
    _sessionCount = sessionCount;
    // Copying dereferences the argument, so a null lastActivity throws NullPointerException here.
    _lastActivity = new Date(lastActivity.getTime());
  }

  public Key getUserId() {
    return _userId;
  }

  /**
   * @return the user with this session info's user ID
   */
  public User getUser() {
    // Nothing is cached in this object; each call goes back to the entity source with the stored
    // key.
    return (User) PLDependencies.getCommonDependencies().getEntitySource().loadBean(_userId);
  }

  public int getSessionCount() {
    return _sessionCount;
  }

  public Date getLastActivity() {
    return new Date(_lastActivity.getTime());
  }

  @Override
  public String toString() {
    // Because toString loads the user, it falls back to printing the raw key when loading yields
    // null.
    User user = getUser();
    return MoreObjects.toStringHelper(this)
      .add("user", user != null ? user.getCredential().getUserName() : _userId)
      .add("sessionCount", _sessionCount)
      .add("lastActivity", _lastActivity)
      .toString();
  }
}
