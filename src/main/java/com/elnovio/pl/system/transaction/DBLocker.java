package com.elnovio.pl.system.transaction;

import gw.entity.IEntityType;

import java.util.Collection;

/** Interface for classes that perform low level locking operations. */
public interface DBLocker {
  /**
   * DBLockManager calls acquireReadCompatableLock without consulting this method.
   */
  public boolean doesSupportReadCompatableLock();

  /**
   * Places a database level concurrent read lock on the region defined by the DBLock. The context
   * says what the lock is taken for.
   */
  public void acquireReadCompatableLock(IEntityType entityType, DBLock lock, String context);

  /**
   * Places a database level exclusive modification lock on the regions defined in the set of
   * DBLocks.  This method returns a collection of the locks that were placed.
   */
  public Collection<DBLock> acquireExclusiveLock(IEntityType type, Collection<DBLock> locks);
}
