/*
 * Holds the DBLocks already taken and asks a DBLocker to place only new ones. The read-lock
 * methods build one DBLock, call the locker only if the set lacks it, then record it.
 * acquireExclusiveLock builds locks for a batch of beans, drops those already held and requests
 * the rest in one call. Since equality is on the value map, a row held under either kind of lock
 * is not locked again.
 */
package com.elnovio.pl.system.transaction;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Key;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;

/** Manages a collection of database level locks. */
public class DBLockManager {
  private Set<DBLock> _locks = new HashSet<DBLock>();
  private DBLocker _locker;

  public DBLockManager(DBLocker locker) {
    _locker = locker;
  }

  public void acquireConcurrentReadLock(Bean bean, String context) {
    DBLock lock = new DBLock(bean);

    if (!_locks.contains(lock)) {
      _locker.acquireReadCompatableLock(bean.getIntrinsicType(), lock, context);
      _locks.add(lock);
    }
  }

  public void acquireConcurrentReadLock(Key key, String context) {
    DBLock lock = new DBLock(key);

    if (!_locks.contains(lock)) {
      _locker.acquireReadCompatableLock(key.getType(), lock, context);
      _locks.add(lock);
    }
  }

  public void acquireConcurrentReadLock(IEntityType eit, Map<IEntityPropertyInfo, Object> valueMap, String context) {
    DBLock lock = new DBLock(eit, valueMap);

    if (!_locks.contains(lock)) {
      _locker.acquireReadCompatableLock(eit, lock, context);
      _locks.add(lock);
    }

  }

  public void acquireExclusiveLock(Collection<? extends Bean> beans) {
    Collection<DBLock> localLocks = makeDBLockObjectsAndRemoveCurrentLocks(beans);

    if (localLocks.size() > 0) {
      // The type of an arbitrary member of localLocks is used for the whole collection.
      _locker.acquireExclusiveLock(localLocks.iterator().next().getType(), localLocks);
      // Locks are recorded only after the locker returns, so a locker that throws leaves the set
      // unchanged.
      _locks.addAll(localLocks);
    }
  }

  private Collection<DBLock> makeDBLockObjectsAndRemoveCurrentLocks(Collection<? extends Bean> beans) {
    Collection<DBLock> localLocks = new HashSet<DBLock>();

    for (Bean bean : beans) {
      localLocks.add(new DBLock(bean));
    }

    // subtract yields a new collection of the elements not already held; for beans A and B with
    // A's lock held, only B's lock remains.
    localLocks = CollectionUtils.subtract(localLocks, _locks);
    return localLocks;
  }

  public Set<DBLock> getLocks() {
    return _locks;
  }
}
