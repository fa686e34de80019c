/*
 * Caches, per user ID, the set of assignable queue IDs the user can see and the subset whose group
 * is one of the user's groups or their ancestors. Entries come from the inherited per-user cache
 * and are filled lazily on first read. A global cache listener discards entries when the data they
 * depend on changes. init registers a single instance with PLDependencies.
 */
package com.elnovio.pl.domain.assignment.impl;

import com.elnovio.pl.domain.assignment.VisibleAssignableQueueCache;
import com.elnovio.pl.domain.community.impl.CacheByUser;
import com.elnovio.pl.system.cache.CacheChangeBatch;
import com.elnovio.pl.system.cache.GlobalCacheListener;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.AssignableQueue;
import entity.Group;
import entity.RolePrivilege;
import entity.User;

import gw.api.database.IQueryBeanResult;
import gw.pl.persistence.core.Key;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * This cache stores the lists of AssignableQueues that are visible to each user
 * in the system.
 */
public class VisibleAssignableQueueCacheImpl extends CacheByUser implements VisibleAssignableQueueCache
{
  protected static class UserQueueEntry extends CacheByUser.UserEntry
  {
    private Set<Key> _visibleQueueIds = null;
    private Set<Key> _visibleParentQueueIds = null;

    public UserQueueEntry( Key userId )
    {
      super( userId );
    }

    public synchronized Set<Key> getVisibleQueueIds()
    {
      ensurePopulated();
      return _visibleQueueIds;
    }

    public synchronized Set<Key> getVisibleParentQueueIds()
    {
      ensurePopulated();
      return _visibleParentQueueIds;
    }

    /**
     * Called only from the two synchronized getters, so an entry is filled once under its own
     * lock; both sets are assigned together, so a non-null _visibleQueueIds means both are ready.
     * Example: with visible queues Q1 in group G and Q2 in group H, and the user in a child group
     * of G, both IDs go in the first set and only Q1 in the second.
     */
    private void ensurePopulated()
    {
      if ( _visibleQueueIds != null )
        return;
      User user = getUser();
      IQueryBeanResult allVisible = PLDependencies.getAssignableQueueFinder().findVisibleQueuesForUser( user );
      Set<Key> visibleQueueIds = new HashSet<Key>();
      Set<Key> visibleParentQueueIds = new HashSet<Key>();
      Set parentGroups = InternalMethods.asUserInternal( user ).getMemberGroupsWithAncestors();
      for ( Object anAllVisible : allVisible )
      {
        AssignableQueue queue = (AssignableQueue) anAllVisible;
        visibleQueueIds.add( queue.getID() );
        if ( parentGroups.contains( queue.getGroup() ) )
          visibleParentQueueIds.add( queue.getID() );
      }
      // Unmodifiable wrappers keep callers from altering the cached sets.
      _visibleQueueIds = Collections.unmodifiableSet( visibleQueueIds );
      _visibleParentQueueIds = Collections.unmodifiableSet( visibleParentQueueIds );
    }
  }

  public static void init()
  {
    PLDependencies.setVisibleAssignableQueueCache( new VisibleAssignableQueueCacheImpl() );
  }

  // ---------- VisibleAssignableQueueCache implementation

  public Set<Key> getVisibleQueueIdsForUser( Key userId )
  {
    UserQueueEntry entry = (UserQueueEntry) getOrCreateEntry( userId );
    return entry.getVisibleQueueIds();
  }

  public Set<Key> getVisibleParentQueueIdsForUser( Key userId )
  {
    UserQueueEntry entry = (UserQueueEntry) getOrCreateEntry( userId );
    return entry.getVisibleParentQueueIds();
  }

  // ---------- CacheByUser implementation

  protected GlobalCacheListener createListener()
  {
    return new Listener()
      {
        public void cacheChanged( CacheChangeBatch batch )
        {
          // Group, role privilege or queue changes can alter any user's visibility, so the whole
          // cache is flushed; user changes flush only the affected users' entries, and other
          // batches leave the cache as is.
          if (
            batch.containsChangesFor( Group.TYPE.get() ) ||
            batch.containsChangesFor( RolePrivilege.TYPE.get() ) ||
            batch.containsChangesFor( AssignableQueue.TYPE.get() )
          )
          {
            flushEntireCache();
          }
          else if ( batch.containsChangesFor( User.TYPE.get() ) )
          {
            flushCacheEntriesForUsers( batch );
          }
        }
      };
  }

  /**
   * Factory hook so the inherited cache holds UserQueueEntry instances, which the two getters cast
   * to.
   */
  protected UserEntry createEntry( Key userId )
  {
    return new UserQueueEntry( userId );
  }

}
