package com.elnovio.pl.system.cache2;

import gw.pl.util.Assert;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Abstract class for use in {@link ConcurrentDoublyLinkedList}.
 */
abstract class CDLLNode
{
  /**
   * Approx direct overhead of all of this node's extensions
   */
  protected static final int CDLL_NODE_OVERHEAD = 12 + 16 + 24 + 12 + 4 + 8;

  // field masks: mutually exclusive.
  private static final int LAST_READ_TIME_MASK =    0x000000FF; // 0000 0000 0000 0000 0000 0000 1111 1111
  private static final int LAST_UPDATE_TIME_MASK =  0x0000FF00; // 0000 0000 0000 0000 1111 1111 0000 0000
  private static final int OTHER_DATA_MASK =        0xFFFF0000; // 1111 1111 1111 1111 0000 0000 0000 0000

  private static final int ALL_EXCEPT_READ_TIME_MASK = 0xFFFFFF00;

  // Owner of the lock on this node (the locking thread), or null when unlocked.
  private final AtomicReference<Object> _lock = new AtomicReference<Object>(null);
  /**
   * A node whose next and previous both point to itself is off any list; addAfter refuses any node
   * not in this state.
   */
  private CDLLNode _previous = this;
  private CDLLNode _next = this;
  // The list this node is currently on, or null when it is not on any list.
  private volatile ConcurrentDoublyLinkedList _list;

  protected int _field;

  CDLLNode()
  {
    this(null);
  }

  /**
   * Only a node created straight onto a list counts toward that list; the no-argument form starts
   * off any list and uncounted.
   */
  protected CDLLNode(final ConcurrentDoublyLinkedList list) 
  {
    _list = list;
    if (list != null)
      maybeIncrementCountOnList(list);
    _field = 0;
    assertItemIsConsistent(false);
  }

  private void maybeIncrementCountOnList(final ConcurrentDoublyLinkedList list)
  {
    if (shouldCountNode())
      list.incrementCount();
  }

  private void maybeDecrementCountOnListOwner(final ConcurrentDoublyLinkedList list)
  {
    if (shouldCountNode())
      list.decrementCount();
  }

  private boolean shouldCountNode()
  {
    // Only CacheEntry nodes count toward a list's count, so heads and other markers never change
    // it.
    return this instanceof CacheEntry;
  }

  /**
   * Add this node to be after the given other, in other's list. The other and its next node are expected to be
   * locked while this is called.
   */
  protected final void addAfter(final CDLLNode other, final ICacheClockTicker clock) 
  {
    assert hasLock();
    // Assert that other is locked because we can't insert until the other's locked
    assert other._lock.get() == _lock.get();
    // and its next node is locked so that our two assignments for next and previous are consistent at entry.
    assert other._next._lock.get() == _lock.get();
    assert other.isInSomeList();

    // This node must not still be on another list
    if (this != _next || this != _previous)
      throw new IllegalStateException("Item added to list when it has not been removed from its previous list");

    // other._next must be read before anything is relinked. For A <-> B, adding X after A gives A
    // <-> X <-> B.
    _next = other._next;
    _previous = other;
    _next._previous = this;
    _previous._next = this;
    _list = other._list;
    // Count only after _list is set, so the increment goes to the list the node just joined.
    maybeIncrementCountOnList(_list);

    // Joining a list sets both the read and the update tick to the current tick.
    touchForUpdate(clock);
  }

  /**
   * Remove this node from it's list.  Assume it and its neighbors are locked so that you can't mess up the integrity
   * of the list for others.
   */
  protected final void remove() 
  {
    assert hasLock();
    assert _previous._lock.get() == _lock.get(); 
    assert _next._lock.get() == _lock.get();
  
    // Unlink, then point the node at itself, so a later addAfter sees it as free to add.
    _previous._next = _next;
    _next._previous = _previous;
    _next = this;
    _previous = this;
    // A node not on any list was never counted, so nothing is decremented for it.
    if (_list != null) {
      maybeDecrementCountOnListOwner(_list);
    }
    _list = null;
  }
  
  /**
   * Clear all fields associated with this node, i.e. its next, previous, owning list and field data.
   */
  protected void clear()
  {
    assert hasLock();
    // Only this node's own fields are reset; neighbours and the list count are left alone, so a
    // node still linked in would leave the list inconsistent.
    _next = this;
    _previous = this;
    _list = null;
    _field = 0;
  }

  
  /**
   * Move this node one position towards the head of the list, unless it is already right after the head.
   */
  protected final void promote(final CDLLNode head, final ICacheClockTicker clock)
  {
    // The read tick is set even when the node is already right after the head and does not move.
    touchForRead(clock);
    CDLLNode left = _previous;
    CDLLNode leftOfLeft = left._previous;
    CDLLNode right = _next;

    assert this != head;
    assert hasLock();
    assert left._lock.get() == _lock.get();
    assert leftOfLeft._lock.get() == _lock.get();
    assert right._lock.get() == _lock.get();

    if (left == head) // already at top
      return;

    // Swaps this node with its left neighbour. L2, L, X, R becomes L2, X, L, R, so four nodes
    // change links and all four must be locked.
    left._previous = this;
    leftOfLeft._next = this;
    left._next = right;
    right._previous = left;
    _previous = leftOfLeft;
    _next = left;
  }


  final boolean isLocked()
  {
    return _lock.get() != null;
  }

  final boolean hasLock()
  {
    // The lock owner is the current thread, so this means "locked by me", not merely locked.
    return _lock.get() == getLockObject();
  }
  
  /** 
   * Get the next element.
   */
  final CDLLNode getNext()
  {
    return _next;
  }
  
  /** 
   * Get the previous element.
   */
  final CDLLNode getPrevious()
  {
    return _previous;
  }
  
  public final boolean isInSomeList()
  {
    return _list != null;
  }
  
  public final boolean isInList(final ConcurrentDoublyLinkedList list)
  {
    return _list == list;
  }


  final byte getLastReadTime()
  {
    return (byte) (_field & LAST_READ_TIME_MASK);
  }
  
  final byte getLastUpdateTime()
  {
    // Update tick is the second byte. With _field 0x00001234, this returns the byte 0x12.
    return (byte)((_field & LAST_UPDATE_TIME_MASK) >> 8);
  }


  /**
   * Reset the read tick of this element. Clock may be null, no ticking.
   */
  protected final void touchForRead(final ICacheClockTicker clock)
  {
    if (clock != null) {
      // The tick is widened as unsigned. A negative byte widened as signed would set all upper
      // bits and overwrite the update tick and the other data.
      int currentTick = getByteAsUnsigned(clock.getCurrentTick());

      _field = (_field & ~LAST_READ_TIME_MASK) | currentTick;
    }
  }

  /**
   * Reset the update and read ticks of this element. Clock can be null, no ticking.
   */
  protected final void touchForUpdate(final ICacheClockTicker clock)
  {
    if (clock != null) {
      int currentTick = getByteAsUnsigned(clock.getCurrentTick());

      // Both ticks get the same value: the update tick in the second byte, the read tick in the
      // low byte.
      _field = (_field & ~(LAST_READ_TIME_MASK | LAST_UPDATE_TIME_MASK)) | (currentTick << 8) | currentTick;
    }
  }

  public final boolean isStale(final ICacheClockTicker clock, final int staleTimeInMinutes)
  {
    if (clock == null)
      return false;

    // Staleness looks only at the update tick. With no clock a node is never stale.
    return elapsedTicks(clock.getCurrentTick(), getLastUpdateTime()) >= staleTimeInMinutes;
  }

  /**
   * Check if we can reap the element
   *
   * @param staleTimeInMins   Element can be reaped if last updated that long ago.
   * @param reapingTimeInMins Element can be reaped if last read that long ago.
   * @param currentReaperTick The reaper's clock
   */
  protected final boolean canBeReaped(final int staleTimeInMins, final int reapingTimeInMins, final byte currentReaperTick)
  {
    // Either an old update or an old read is enough to reap the node.
    return (elapsedTicks(currentReaperTick, getLastUpdateTime()) >= staleTimeInMins ||
            elapsedTicks(currentReaperTick, getLastReadTime()) >= reapingTimeInMins);
  }

  /**
   * Lock the given tail node (center) together with its neighbors for adding to the end of the list. When the center
   * has no next node, the head is locked as its right neighbor. Returns an identification of the locking operation
   * for subsequent unlock.
   */
  static Object lockForAddToEndOfList(final CDLLNode head, final CDLLNode center)
  {
    assert head != null;

    return lock(head, center);
  }

  /** Lock a node for add before node. */
  static void lockForAddBeforeNode(final Object lock, final CDLLNode node) 
  {
    assert node != null;

    // Locks the node, then its previous one, spinning on each with no backoff.
    lockNodeWithSpinLock(lock, node, "node");
    lockNodeWithSpinLock(lock, node.getPrevious(), "node.Previous");
  }

  /**
   * Lock a node together with its left and right neighbors.
   */
  static Object lockCenterAndNeighbors(final CDLLNode center)
  {
    return lock(null, center);
  }

  /**
   * Lock the node no matter what it is.
   */
  static Object lock(final CDLLNode node)
  {
    assert node != null;

    Object self = getLockObject();

    // Relocking a node the current thread already holds succeeds at once. There is no hold count,
    // so one unlock releases it.
    lock(node, self);

    return self;
  }


  static void lock(final CDLLNode node, final Object lock)
  {
    assert node != null;
    assert lock != null;

    lockNodeWithSpinLock(lock, node, "node");

  }


  /**
   * Locks center and right with backoff, then spins for left and leftOfLeft. On a short ring some
   * of these are the same node; the same-owner rule lets the repeat lock succeed.
   */
  static Object lockFourForPromote(final CDLLNode head, final CDLLNode center)
  {
    assert head != null;
    assert center != null;
    assert center != head;

    Object self = getLockObject();

    lockCenterAndRightWithBackoff(head, self, center);

    // Then the node to the left and the one left of it.
    CDLLNode left = center.getPrevious();

    lockNodeWithSpinLock(self, left, "left");

    CDLLNode leftOfLeft = left.getPrevious();

    lockNodeWithSpinLock(self, leftOfLeft, "leftOfLeft");

    return self;
  }


  private static Object lock(final CDLLNode head, final CDLLNode center)
  {
    assert center != null;
    assert center != head;

    Object self = getLockObject();

    CDLLNode right = lockCenterAndRightWithBackoff(head, self, center);
    // When center is off any list, its left becomes the head's last node; the head must already be
    // held by this thread.
    CDLLNode left = computeLeftAsPreviousOrPreviousOfHeadWhenAdd(head, center, self);

    lockNodeWithSpinLock(self, left, "left");

    assert center._lock.get() == self : center + "/" + head + "/" + center._lock.get();
    assert center.getPrevious()._lock.get() == self : center + "/" + head + "/" + center.getPrevious() + "/" + left + "/" + center.getPrevious()._lock.get();
    assert left._lock.get() == self : center + "/" + head + "/" + left + "/" + left._lock.get();
    assert center.getNext()._lock.get() == self : center + "/" + head + "/" + center.getNext() + "/" + right + "/" + center.getNext()._lock.get();
    assert right._lock.get() == self : center + "/" + head + "/" + right + "/" + right._lock.get();

    return self;
  }

  // The current thread is the lock owner.
  private static Thread getLockObject()
  {
    return Thread.currentThread();
  }

  // The left neighbor of center; for a node not in a list during an add, the last node of the head's list.
  private static CDLLNode computeLeftAsPreviousOrPreviousOfHeadWhenAdd(CDLLNode head, CDLLNode center, Object self)
  {
    CDLLNode left = center.getPrevious();

    if ((left == center) && head != null)
    {
      assert head != null;
      assert head._lock.get() == self;

      left = head.getPrevious();
    }

    return left;
  }

  // Locks center and its right neighbor (the head when center has no next node). If the right neighbor is taken,
  // releases center and starts over so that two threads never wait on each other.
  private static CDLLNode lockCenterAndRightWithBackoff(CDLLNode head, final Object self, final CDLLNode center)
  {
    CDLLNode right = null;

    boolean gotBothLocks = false;

    while (! gotBothLocks)
    {
      lockNodeWithSpinLock(self, center, "center");

      right = center.getNext();
      // Center points to itself, so it is off any list; the head stands in as its right neighbour.
      if (right == center && head != null)
      {
        right = head;
      }

      if (compareAndSetIfNotSet(right, null, self))
      {
        gotBothLocks = true;
        continue;
      }

      // Center is let go before retrying, so a thread holding right and waiting on center can get
      // on.
      boolean ret = compareAndSetIfNotSet(center, self, null);
      assert ret;
    }

    assert right != null;

    return right;
  }

  private static void lockNodeWithSpinLock(final Object self, final CDLLNode node, final String nodeAppellation)
  {
    while (!compareAndSetIfNotSet(node, null, self))
    {
    }
  }

  // Succeeds if the lock already holds the new value or could be swapped from the expected one.
  private static boolean compareAndSetIfNotSet(final CDLLNode node, final Object expectedReference, final Object newReference) 
  {
    // Succeeds if the current value is already newReference. This makes relocking by the same
    // owner work, and lets a release to null succeed on an unlocked node.
    return (node._lock.get() == newReference || node._lock.compareAndSet(expectedReference, newReference));
  }

  /**
   * Unlock this node
   */
  static void unlock(final Object lockInfo, final CDLLNode node)
  {
    assert node != null;
    assert lockInfo != null;

    boolean cas = node._lock.compareAndSet(lockInfo, null);
    assert cas : node + " lock was " + node._lock.get() + " not " + lockInfo;
  }


  /**
   * Unlock in the following order left, right, center.
   */
  static void unlock(final Object lockInfo, final CDLLNode center, final CDLLNode left, final CDLLNode right)
  {
    assert center != null;
    assert center != left;
    assert center != right;

    // On a two-node ring left and right are one node, so it is released only once.
    boolean cas = left._lock.compareAndSet(lockInfo, null);
    assert cas : left + " lock was " + left._lock.get() + " not " + lockInfo;
    if (right != left)
    {
      cas = right._lock.compareAndSet(lockInfo, null);
      assert cas : right + " lock was " + right._lock.get() + " not " + lockInfo;
    }

    // Release center last
    cas = center._lock.compareAndSet(lockInfo, null);
    assert cas : center + " lock was " + center._lock.get() + " not " + lockInfo;
  }

  static void unlock(final Object lockInfo, final CDLLNode center, final CDLLNode leftOfLeft, final CDLLNode left, final CDLLNode right)
  {
    assert center != null;
    assert leftOfLeft != null;

    // On a short ring leftOfLeft can be left, right or center; it is released only if distinct, so
    // no lock is released twice.
    if (leftOfLeft != left && leftOfLeft != right && leftOfLeft != center) {
      boolean cas = leftOfLeft._lock.compareAndSet(lockInfo, null);
      assert cas : leftOfLeft + " lock was " + leftOfLeft._lock.get() + " not " + lockInfo;
    }

    unlock(lockInfo, center, left, right);
  }

  protected final boolean assertItemIsConsistent(boolean locked)
  {
    assertItemIsConsistent();
    // Assert.check takes null for success and a message for failure. locked == true expects a held
    // lock.
    Assert.check((_lock.get() == null) == !locked ? null : "element is " + (locked ? "un" : "") + "locked");

    return true;
  }
  
  protected final boolean assertItemIsConsistent()
  {
    Assert.check((_next._previous == this) ? null : "Inconsistent list element; next.previous incorrect");
    Assert.check((_previous._next == this) ? null : "Inconsistent list element; previous.next incorrect");

    return true;
  }

  @Override
  public abstract String toString();
  

  // Ticks elapsed between two readings of a clock that wraps around as an unsigned byte.
  static int elapsedTicks(byte x, byte y)
  {
    return elapsedTicks(x, y, 256);
  }

  static int elapsedTicks(byte x, byte y, int max)
  {
    int first = getByteAsUnsigned(x);
    int second = getByteAsUnsigned(y);

    int diff = first - second;

    // The clock wraps at 256. x = 3, y = 250 gives 3 - 250 = -247, plus 256 = 9 ticks.
    return diff < 0 ? diff + max : (diff >= max ? diff - max : diff);
  }

  protected static int getByteAsUnsigned(byte b)
  {
    int value = b;
    // For a negative byte this equals value + 256. For example, -1 gives 127 + 128 = 255.
    if (value < 0)
      value = (value & 127) + 128;
    return value;
  }

}
