package com.elnovio.pl.domain.community;

import gw.pl.persistence.core.Key;
import com.elnovio.pl.system.dependency.Startable;

/**
 * Lookups are by organization key, and the result holds user keys rather than user objects.
 */
public interface VacationingUsersCache extends Startable
{
  /**
   * Gets a list of all (non-retired) users in org <code>orgID</code> who are on vacation.
   *
   * @param orgId The ID of the Organization to be searched
   *
   * @return A list of User keys
   */
  public Key[] getVacationingUsers (Key orgId);
}
