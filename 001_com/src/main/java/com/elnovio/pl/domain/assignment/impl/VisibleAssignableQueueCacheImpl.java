package com.elnovio.pl.domain.assignment.impl;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.assignment.AssignableQueue;
import com.elnovio.pl.domain.assignment.VisibleAssignableQueueCache;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.domain.community.impl.CacheByUser;
import com.elnovio.pl.system.cache.CacheChangeBatch;
import com.elnovio.pl.system.cache.GlobalCacheListener;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.security.RolePrivilege;

import gw.api.database.IQueryBeanResult;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Caches the visibility of AssignableQueues by User.  Also tracks which visible AssignableQueues are
 * owned by the groups the User is a member of, including their ancestors.
 *
 * @see VisibleAssignableQueueCache
 */
public class VisibleAssignableQueueCacheImpl extends CacheByUser implements VisibleAssignableQueueCache {
  /**
   * Wrapper for visible assignable queue data, per-user.
   */
  protected static class UserQueueEntry extends UserEntry {
    /**
     * IDs of all AssignableQueues that are visible for this user.
     */
    private Set<Key> _visibleQueueIds = null;

    /**
     * IDs of the visible AssignableQueues that are owned by a group the user is a member of,
     * or by one of its ancestors.
     */
    private Set<Key> _visibleParentQueueIds = null;

    /**
     * Visibility sets stay null until first requested. Null marks the entry as not yet populated.
     */
    public UserQueueEntry(final Key userId) {
      super(userId);
    }

    /**
     * Returns the visible queue IDs for this user, populating them on first use.
     * @return set of AssignableQueue IDs.
     */
    public synchronized Set<Key> getVisibleQueueIds() {
      // Both getters are synchronized and are the only callers of ensurePopulated, so the query
      // runs at most once per entry.
      ensurePopulated();
      return _visibleQueueIds;
    }

    /**
     * Returns the visible parent queue IDs for this user, populating them on first use.
     * @return set of AssignableQueue IDs.
     */
    public synchronized Set<Key> getVisibleParentQueueIds() {
      ensurePopulated();
      return _visibleParentQueueIds;
    }

    private void ensurePopulated() {
      if(_visibleQueueIds != null) { // already populated
        return;
      }

      final UserBase user = getUser();

      final IQueryBeanResult allVisible =
        PLDependencies.getAssignableQueueFinder().findVisibleQueuesForUser(user);

      final Set<Key> visibleQueueIds = new HashSet<Key>();
      final Set<Key> visibleParentQueueIds = new HashSet<Key>();
      final Set parentGroups = user.getMemberGroupsWithAncestors();
      // The parent set is always a subset of the visible set. A queue is added to it only when its
      // group is one of the user's groups or their ancestors.
      for (Object anAllVisible : allVisible) {
        final AssignableQueue queue = (AssignableQueue) anAllVisible;
        visibleQueueIds.add(queue.getId());
        if(parentGroups.contains(queue.getGroup())) {
          visibleParentQueueIds.add(queue.getId());
        }
      }

      // Both fields are assigned only after the loop finishes. If the query throws, they stay null
      // and the next call retries. The sets are unmodifiable because callers share them.
      _visibleQueueIds = Collections.unmodifiableSet(visibleQueueIds);
      _visibleParentQueueIds = Collections.unmodifiableSet(visibleParentQueueIds);
    }
  }

  /** Installs a new instance as the visible assignable queue cache. */
  public static void init() {
    PLDependencies.setVisibleAssignableQueueCache(new VisibleAssignableQueueCacheImpl());
  }

  @Override
  public Set<Key> getVisibleQueueIdsForUser(Key userId) {
    // The cast relies on createEntry always returning a UserQueueEntry.
    final UserQueueEntry entry = (UserQueueEntry) getOrCreateEntry(userId);
    return entry.getVisibleQueueIds();
  }

  @Override
  public Set<Key> getVisibleParentQueueIdsForUser(final Key userId) {
    final UserQueueEntry entry = (UserQueueEntry) getOrCreateEntry(userId);
    return entry.getVisibleParentQueueIds();
  }

  @Override
  protected GlobalCacheListener createListener() {
    return new Listener() {
      @Override
      public void cacheChanged(CacheChangeBatch batch) {
        // Group, privilege or queue changes can alter any user's visibility, so the whole cache is
        // flushed. This test runs first, so a batch that also contains user changes still flushes
        // everything.
        if(batch.containsChangesFor(GroupBase.TYPE.get()) ||
            batch.containsChangesFor(RolePrivilege.TYPE.get()) ||
            batch.containsChangesFor(AssignableQueue.TYPE.get())) {
          flushEntireCache();
        } else if(batch.containsChangesFor(UserBase.TYPE.get())) {
          flushCacheEntriesForUsers(batch);
        }
      }
    };
  }

  @Override
  protected UserEntry createEntry(final Key userId) {
    return new UserQueueEntry(userId);
  }
}
