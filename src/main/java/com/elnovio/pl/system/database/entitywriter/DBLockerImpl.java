/*
 * Locks entity rows in the database in two ways. The read-compatible lock runs one SELECT ... FOR
 * UPDATE, built by ConcurrentLockPreparedStatementHandler, through the database accessor, and
 * throws DBLockNotFoundException when no row comes back. The exclusive lock runs one UPDATE per
 * DBLock on the active connection and returns the locks in the order they were taken. Both paths
 * wrap their work in a profiler frame that is popped in finally. The noWait flag is set only
 * through the package-private constructor and is used only by the read-compatible path.
 */
package com.elnovio.pl.system.database.entitywriter;

import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.exception.DBLockNotFoundException;
import com.elnovio.pl.system.internal.InternalMethods;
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

public class DBLockerImpl implements DBLocker
{
  private boolean _noWait = false;

  public DBLockerImpl()
  {
  }

  DBLockerImpl(boolean noWait)
  {
    _noWait = noWait;
  }

  /**
   * Always true, so callers may use acquireReadCompatableLock with this locker.
   */
  public boolean doesSupportReadCompatableLock()
  {
    return true;
  }

  public void acquireReadCompatableLock( IEntityType type, DBLock dbLock, String context )
  {
      ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.ACQUIRE_LOCK_TAG);
      try {
          ConcurrentLockPreparedStatementHandler statement = new ConcurrentLockPreparedStatementHandler(dbLock, _noWait, context);
          ConcurrentLockResultSetHandler rsHandler = new ConcurrentLockResultSetHandler();

          DatabaseDependencies.getDatabaseAccessor().read(rsHandler, statement);

          if (!rsHandler.foundRow()) {
              throw new DBLockNotFoundException("Unable to find row when trying to acquire UPDATE lock on " + type + ", key = " + dbLock);
          }
      } finally {
          Profiler.pop(profilerFrame);
      }
  }

  public Collection<DBLock> acquireExclusiveLock( IEntityType type, Collection<DBLock> dbLocks )
  {
    // An empty input is returned as is, before any profiler frame is pushed.
    if (dbLocks.size() == 0) {
      // nothing to do
      return dbLocks;
    }

    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.ACQUIRE_LOCK_TAG);
    List<DBLock> locksInAcquiredOrder = new ArrayList<DBLock>();
    try {
      Collection<DBLock> locksToGet = new ArrayList<DBLock>(dbLocks);
      // Locks are reordered only when there is more than one, the table has exactly one unique
      // column, and the type is keyable. Each lock is then keyed by the first value of its value
      // map, and the TreeMap runs them in that value's natural order. For example, values 30, 10,
      // 20 are locked as 10, 20, 30. Two locks with equal values collapse into the later one, so
      // that key gets only one UPDATE.
      if (locksToGet.size() > 1 &&
          TableMetadata.getTableMetadata(type).getUniqueColumns().size() == 1 &&
          InternalMethods.asIEntityTypeInternal(type).isKeyable()) {

        // When there are multiple dblocks to get on a keyable bean, get them in id order
        // to try to minimize deadlocking.
        Map<Object, DBLock> map = new TreeMap<Object, DBLock>();
        for (DBLock lockToGet : locksToGet) {
          Collection<Object> objects = lockToGet.getValueMap().values();
          Object object = objects.iterator().next();
          map.put(object, lockToGet);
        }
        locksToGet = map.values();
      }

      for (DBLock lockToGet : locksToGet) {
        ExclusiveLockPreparedStatementHandler statement =
            new ExclusiveLockPreparedStatementHandler(type, lockToGet);

        // Zero updated rows means no row has this key. This method does nothing to undo UPDATEs
        // already run for earlier locks in the loop.
        int rowCount = ConnectionHandlerFactory.getActiveConnection().executeUpdate( statement );
        if ( rowCount == 0 )
        {
          throw new DBLockNotFoundException("Unable to find row when trying to acquire UPDATE lock on " + type
              + ", key = " + dbLocks);
        }

        locksInAcquiredOrder.add(lockToGet);
      }
      // The result follows execution order, which can differ from the caller's order when the sort
      // above applied.
      return locksInAcquiredOrder;
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

}
