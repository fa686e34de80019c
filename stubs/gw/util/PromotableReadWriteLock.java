// Stand-in for the scripting-language runtime's gw.util.PromotableReadWriteLock (not in the repo, no registry serves it): only the members this code calls.
package gw.util;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * A reentrant read/write lock whose write lock may be taken by a thread that holds read locks:
 * the thread's read holds are given up while it waits for and holds the write lock, and taken back
 * when it releases the write lock. A thread may also give up all its read holds for a while
 * ({@link #releaseReadLocks()}) and take them back later ({@link #reacquireReadLocks()}).
 */
public class PromotableReadWriteLock {

  private final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
  private final ThreadLocal<int[]> _promotedReads = ThreadLocal.withInitial(() -> new int[1]);
  private final ThreadLocal<int[]> _releasedReads = ThreadLocal.withInitial(() -> new int[1]);

  public void lockRead() {
    _lock.readLock().lock();
  }

  public void unlockRead() {
    _lock.readLock().unlock();
  }

  public void lockWrite() {
    if (!_lock.isWriteLockedByCurrentThread()) {
      int reads = _lock.getReadHoldCount();
      for (int i = 0; i < reads; i++) {
        _lock.readLock().unlock();
      }
      _promotedReads.get()[0] = reads;
    }
    _lock.writeLock().lock();
  }

  public void unlockWrite() {
    _lock.writeLock().unlock();
    if (!_lock.isWriteLockedByCurrentThread()) {
      int[] reads = _promotedReads.get();
      for (int i = 0; i < reads[0]; i++) {
        _lock.readLock().lock();
      }
      reads[0] = 0;
    }
  }

  /** Gives up every read hold of the current thread, remembering how many there were. */
  public void releaseReadLocks() {
    int reads = _lock.getReadHoldCount();
    for (int i = 0; i < reads; i++) {
      _lock.readLock().unlock();
    }
    _releasedReads.get()[0] += reads;
  }

  /** Takes back the read holds given up by {@link #releaseReadLocks()}. */
  public void reacquireReadLocks() {
    int[] reads = _releasedReads.get();
    for (int i = 0; i < reads[0]; i++) {
      _lock.readLock().lock();
    }
    reads[0] = 0;
  }
}
