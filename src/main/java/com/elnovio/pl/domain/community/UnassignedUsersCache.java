package com.elnovio.pl.domain.community;

import gw.pl.persistence.core.Key;
import com.elnovio.pl.system.dependency.Startable;

import java.util.List;

/**
 * Returns user keys rather than entities, so callers load the users themselves.
 */
public interface UnassignedUsersCache extends Startable {
  /**
   * @return all non retired users that has not been assigned to any group yet
   */
  public List<Key> getUnassignedUsers();
}
