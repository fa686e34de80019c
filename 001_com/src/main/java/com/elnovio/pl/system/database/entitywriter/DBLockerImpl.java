/*
 * Takes database locks for entity rows in two ways. A read-compatible lock runs a
 * ConcurrentLockPreparedStatementHandler through the database read path, and a
 * ConcurrentLockResultSetHandler confirms that a row came back. An exclusive lock runs one
 * ExclusiveLockPreparedStatementHandler update per DBLock on the active connection and checks the
 * affected row count. Both paths push a profiler frame and pop it in finally, even when
 * DBLockNotFoundException is thrown.
 */
package com.elnovio.pl.system.database.entitywriter;

import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.exception.DBLockNotFoundException;
import com.elnovio.pl.system.transaction.ConnectionHandlerFactory;
import com.elnovio.pl.system.transaction.DBLock;
import com.elnovio.pl.system.transaction.DBLocker;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DBLockerImpl implements DBLocker {

  /**
   * False through the public constructor and settable only by the package-private one. Only the
   * read-compatible path passes it on, into the select-for-update statement.
   */
  private boolean _noWait = false;

  public DBLockerImpl() {
  }

  DBLockerImpl(boolean noWait) {
    _noWait = noWait;
  }

  /**
   * @return true if we can acquire a read compatable lock
   */
  public boolean doesSupportReadCompatableLock() {
    return true;
  }

  /**
   * Acquires a lock that will block all other writers, but will allow readers
   * @param dbLock - a DBLock object that describes the objects to lock
   */
  public void acquireReadCompatableLock(IEntityType type, DBLock dbLock) {
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.ACQUIRE_LOCK_TAG);
    try {
      ConcurrentLockPreparedStatementHandler statement = new ConcurrentLockPreparedStatementHandler(dbLock, _noWait);
      ConcurrentLockResultSetHandler rsHandler = new ConcurrentLockResultSetHandler();
        // The result handler counts rows. No row means nothing matched the lock's unique key, and
        // more than one row fails an assertion inside the handler.
        DatabaseDependencies.getDatabase().read(rsHandler, statement);
      if (!rsHandler.foundRow()) {
        throw new DBLockNotFoundException("Unable to find row when trying to acquire UPDATE lock on " + type + ", key = " + dbLock);
      }
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  /**
   * We allow multiple locks to be aquired in a single command.
   */
  public Collection<DBLock> acquireExclusiveLock(IEntityType type, Collection<DBLock> dbLocks) {
    if (dbLocks.size() == 0) {
      // The empty collection is returned before a profiler frame is pushed, so nothing has to be
      // popped.
      return dbLocks;
    }
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.ACQUIRE_LOCK_TAG);
    List<DBLock> locksInAcquiredOrder = new ArrayList<DBLock>();
    try {
      Collection<DBLock> locksToGet = new ArrayList<DBLock>(dbLocks);
      // with a single unique column, acquire the locks in order of their key value
      if (locksToGet.size() > 1 && TableMetadata.getTableMetadata(type).getUniqueColumns().size() == 1 && type.isKeyable()) {
        // The TreeMap sorts locks by their first value-map value, e.g. key values 7, 3, 5 are
        // locked as 3, 5, 7. Those values must be mutually comparable. A later lock with an equal
        // value replaces the earlier one, so duplicates are locked once.
        Map<Object, DBLock> map = new TreeMap<Object, DBLock>();
        for (DBLock lockToGet : locksToGet) {
          Collection<Object> objects = lockToGet.getValueMap().values();
          Object object = objects.iterator().next();
          map.put(object, lockToGet);
        }
        locksToGet = map.values();
      }
      for (DBLock lockToGet : locksToGet) {
        ExclusiveLockPreparedStatementHandler statement = new ExclusiveLockPreparedStatementHandler(type, lockToGet);
        // Zero affected rows means the row was not found. Locks taken earlier in this loop are not
        // released here.
        int rowCount = ConnectionHandlerFactory.getActiveConnection().executeUpdate(statement);
        if (rowCount == 0) {
          throw new DBLockNotFoundException("Unable to find row when trying to acquire UPDATE lock on " + type + ", key = " + dbLocks);
        }
        locksInAcquiredOrder.add(lockToGet);
      }
      // Holds the locks in the order they were taken, which can be fewer than were passed in when
      // equal key values collapsed in the TreeMap.
      return locksInAcquiredOrder;
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

}
