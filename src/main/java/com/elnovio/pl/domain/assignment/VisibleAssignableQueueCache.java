package com.elnovio.pl.domain.assignment;

import gw.pl.persistence.core.Key;
import com.elnovio.pl.system.dependency.Startable;

import gw.api.tools.CacheByUserStatistics;

import java.util.Set;

/**
 * Per-user cache of visible queue IDs, started through Startable. Returned sets are snapshots, so
 * later membership changes do not alter them.
 */
public interface VisibleAssignableQueueCache extends Startable {
  /**
   * Returns a snapshot of the set of assignable queues that the
   * specified user is a direct member of in addition to any queues
   * that the user inherits as a result of being a member of a parent
   * group.
   */
  Set<Key> getVisibleQueueIdsForUser( Key userID );

  /**
   * Returns a snapshot of the set of parent assignable queues that
   * are visible to the specified user through the queues the user
   * belongs to.
   */
  Set<Key> getVisibleParentQueueIdsForUser( Key userID );

  /**
   * Returns the statistics of this cache.
   */
  CacheByUserStatistics getStatistics();
}
