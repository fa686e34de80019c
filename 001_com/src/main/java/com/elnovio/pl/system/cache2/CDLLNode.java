package com.elnovio.pl.system.cache2;

import com.elnovio.util.Assert;

import java.util.concurrent.atomic.AtomicReference;

/**
 * A node on a concurrent doubly linked list.
 * 
 * Handles all the locking for the nodes. The locking scheme is that we have thread-specific locks. We have three CDLLNodes we're tracking -- left, center
 * and right. These three nodes MUST be linked together. If some thread wants to add or remove the central element, then the CDLL is
 * locked. <em>Only</em> the locking thread is allowed to modify left, center, or right.
 * 
 * There is an integer, _field, which provides bits that can be modified for the node. The lowest byte (known as the lastReadTime) represents the
 * last time the element was read, mod 256. The byte after that (known as the lastUpdateTime) represents the last time the element was updated.
 * The remaining bits are left to subclasses.
 * 
 */
abstract class CDLLNode
{
  // Estimated memory overhead of a node, in bytes
  protected static final int CDLL_NODE_OVERHEAD = 76;

  /**
   * Holds the owning thread while locked, or null when free; every lock and unlock goes through a
   * compare-and-set on this reference.
   */
  private final AtomicReference<Object> _lock = new AtomicReference<Object>(null);
  /**
   * A node whose previous and next both point to itself is unlinked; addAfter relies on this to
   * refuse nodes still on a list.
   */
  private CDLLNode _previous = this;
  private CDLLNode _next = this;
  private volatile ConcurrentDoublyLinkedList _list;

  protected int _field;

  /**
   * Bits 0-7 hold the last read tick and bits 8-15 the last update tick; bits 16-31 are left to
   * subclasses.
   */
  private static final int LAST_READ_TIME_MASK = 0x000000FF;
  private static final int LAST_UPDATE_TIME_MASK = 0x0000FF00;
  private static final int OTHER_DATA_MASK = 0xFFFF0000;
  private static final int ALL_EXCEPT_READ_TIME_MASK = 0xffffff00;


  CDLLNode()
  {
    this( null );
  }

  /**
   * Sets up initial needs for the top and bottom nodes which bookend the list.
   */
  protected CDLLNode( ConcurrentDoublyLinkedList list )
  {
    _list = list;
    if( list != null )
    {
      // Only cache entries change the list count, so the bookend nodes built here never inflate
      // it.
      maybeIncrementCountOnList( list );
    }
    _field = 0;
    assertItemIsConsistent( false );
  }

  private void maybeIncrementCountOnList( ConcurrentDoublyLinkedList list )
  {
    if( shouldCountNode() )
    {
      list.incrementCount();
    }
  }

  private void maybeDecrementCountOnListOwner( ConcurrentDoublyLinkedList list )
  {
    if( shouldCountNode() )
    {
      list.decrementCount();
    }
  }

  private boolean shouldCountNode()
  {
    // Head and tail bookends are other subclasses, so they are never counted.
    return this instanceof CacheEntry;
  }

  /**
   * Links this node in right after the given item, which must already be on a list.
   */
  protected final void addAfter( final CDLLNode item, ICacheClockTicker instrumentation )
  {
    // The caller must hold this node, the item and the item's current successor under one lock.
    assert hasLock();
    assert item._lock.get() == _lock.get();
    assert item._next._lock.get() == _lock.get();

    // the item we attach to must already be on a list
    assert item.isInSomeList();

    // this node must not be linked into any list yet
    if( this == _next && this == _previous )
    {
      // Shift this node in right after the given item
      _next = item._next;
      // This node's own links are set first, and only then do the neighbours point back at it.
      _previous = item;
      _next._previous = this;
      _previous._next = this;
      _list = item._list;
      maybeIncrementCountOnList( _list );

      // Sets both the read and update ticks, so a newly added node starts out fresh on both
      // counts.
      touchForUpdate( instrumentation );
    }
    else
    {
      throw new IllegalStateException( "Item added to list when it has not been removed from its previous list" );
    }
  }

  /**
   * Remove the current node from its surroundings, and reset it so its ready to allow to live on another list.
   */
  protected final void remove()
  {
    assert hasLock();
    assert _previous._lock.get() == _lock.get();
    assert _next._lock.get() == _lock.get();

    // Needs previous and next locked by the same thread, or a concurrent promote could relink
    // around a stale neighbour.
    _previous._next = _next;
    _next._previous = _previous;

    // Reset ourselves as though we were brand new, so use on another list won't cause grief.
    _next = this;
    _previous = this;

    if( _list != null )
    {
      // Decrements only while still attached, so a second remove cannot lower the count twice.
      maybeDecrementCountOnListOwner( _list );
    }
    _list = null;
  }

  /**
   * Resets this node to an unlinked state with no list and cleared data.
   */
  protected void clear()
  {
    assert hasLock();
    _next = this;
    _previous = this;
    _list = null;
    _field = 0;
  }

  /**
   * Moves this node one position towards the head by swapping it with its left neighbor,
   * unless that neighbor is the head.  The node is assumed to be linked, unlike addAfter.
   */
  protected final void promote(CDLLNode head, ICacheClockTicker instrumentation )
  {
    // A promote counts as a read, so promoted nodes are not reaped on read age.
    touchForRead(instrumentation);

    CDLLNode left = _previous;
    CDLLNode leftOfLeft = left._previous;
    CDLLNode right = _next;

    // Four nodes must be locked: leftOfLeft, left, this node and right.
    assert this != head;

    assert hasLock();
    assert left._lock.get() == _lock.get();
    assert leftOfLeft._lock.get() == _lock.get();
    assert right._lock.get() == _lock.get();

    // don't do anything if we're already at the top
    if( left != head )
    {
      left._previous = this;
      leftOfLeft._next = this;

      // remove from the list
      left._next = right;
      right._previous = left;

      _previous = leftOfLeft;
      _next = left;
    }
  }

  final boolean isLocked()
  {
    return _lock.get() != null;
  }

  final boolean hasLock()
  {
    // Locks are owned per thread, so this is true only when the calling thread took the lock.
    return _lock.get() == getLockObject();
  }

  final CDLLNode getNext()
  {
    return _next;
  }

  final CDLLNode getPrevious()
  {
    return _previous;
  }

  public final boolean isInSomeList()
  {
    return _list != null;
  }

  public final boolean isInList( ConcurrentDoublyLinkedList list )
  {
    return _list == list;
  }

  /**
   * Retrieves the clock tick when we were last read.
   *
   * @return the last read time represented by a byte.
   */
  final byte getLastReadTime()
  {
    return (byte)(_field & 0xff);
  }

  /**
   * Retrieves the clock tick when we were last updated.
   *
   * @return the last update time represented by a byte.
   */
  final byte getLastUpdateTime()
  {
    return (byte)((_field & 0xff00) >> 8);
  }

  /**
   * Records the current tick as the last read time. Does nothing if the clock ticker is null.
   * @param instrumentation
   */
  protected final void touchForRead( ICacheClockTicker instrumentation )
  {
    if( instrumentation != null )
    {
      // Only the low byte changes, so the update tick and subclass bits stay intact.
      int currentTick = getByteAsUnsigned( instrumentation.getCurrentTick() );
      int currTickMasked = currentTick;
      _field = (_field & ALL_EXCEPT_READ_TIME_MASK) | currTickMasked;
    }
  }

  /**
   * When a node is updated, record the current tick as both its last update and last read time (where a tick is
   * the least granular time unit). Does nothing if the clock ticker is null.
   * @param instrumentation
   */
  protected final void touchForUpdate( ICacheClockTicker instrumentation )
  {
    if( instrumentation != null )
    {
      int currentTick = getByteAsUnsigned( instrumentation.getCurrentTick() );
      // For tick 0x2A this writes 0x2A2A into the low 16 bits and keeps the high 16 bits.
      int currTickMasked = currentTick << 8;
      int ageBits = (currentTick);
      _field = (_field & 0xFFFF0000) | currTickMasked | ageBits;
    }
  }

  /**
   * Determines if this is a stale position based on when the underlying metrics object was last updated through <code>touchForUpdate</code>.
   * Does not consider the last time it was read.
   *
   * @param instrumentation
   * @param staleTimeInMinutes the number of minutes to wait before something is considered stale
   * @return true if this region is stale, false otherwise
   */
  public final boolean isStale( ICacheClockTicker instrumentation, int staleTimeInMinutes )
  {
    if ( instrumentation == null )
      return false; // disabled when no clock ticker

    byte time = instrumentation.getCurrentTick();
    // Ticks are compared directly against minutes. Elapsed ticks are always 0-255, so a threshold
    // above 255 never reports stale.
    int elapsedTimeDiff = elapsedTicks( time, getLastUpdateTime() );
    return elapsedTimeDiff >= staleTimeInMinutes;
  }

  /**
   * Determines if we can be reaped based upon our last update or last read time.
   *
   * @param staleTimeInMins the length of time after the last update when something is considered stale
   * @param reapingTimeInMins the length of time after the last read time when something is considered stale
   * @param currentReaperTick the current time tick
   * @return true if either the last update or the last read is old enough
   */
  protected final boolean canBeReaped( int staleTimeInMins, int reapingTimeInMins, byte currentReaperTick )
  {
    // True if either age passes its own limit. Both ages wrap at 256 ticks.
    int updateTimeDiff = elapsedTicks( currentReaperTick, getLastUpdateTime() );
    int readDateDiff = elapsedTicks( currentReaperTick, getLastReadTime() );
    return updateTimeDiff >= staleTimeInMins || readDateDiff >= reapingTimeInMins;
  }

  /**
   * Retrieves an object that can be used to unlock this item.
   *
   * @return an object which can be used to unlock this item.
   */
  static Object lockForAddToEndOfList( CDLLNode head, CDLLNode center )
  {
    assert head != null;
    return lock( head, center );
  }

  /**
   * Locks the node and then its predecessor by spinning, with no back-off between them.
   */
  static void lockForAddBeforeNode( Object lock, CDLLNode node )
  {
    assert node != null;

    // First we obtain exclusive lock on the node itself, then on its predecessor
    lockNodeWithSpinLock(lock, node, "node");

    // The predecessor is read only after the node is locked, so the link it reads cannot change
    // under us.
    lockNodeWithSpinLock(lock, node.getPrevious(), "node.Previous");
  }

  static Object lockCenterAndNeighbors( CDLLNode center )
  {
    return lock( null, center );
  }
  
  /**
   * Locks a given node, presumably as a temporary operation (move to front of list)
   * @param node
   * @return the locking object, to be used when unlocking
   */
  static Object lock( CDLLNode node )
  {
    assert node != null;

    Object lock = getLockObject();

    lock( node, lock );
    return lock;
  }
  
  /**
   * Locks a given node, presumably as a temporary operation (move to front of list).
   * 
   * @param node
   * @param lock
   */
  static void lock( CDLLNode node, Object lock )
  {
    assert node != null;
    assert lock != null;

    lockNodeWithSpinLock(lock, node, "node");
  }

  /**
   * Locks a center node, its right neighbor, its left neighbor and the node left of that, so we can safely promote the center node.
   *
   *
   * @return the locking object, to be used when unlocking
   */
  static Object lockFourForPromote( CDLLNode head, CDLLNode center )
  {
    assert head != null;
    assert center != null;
    assert center != head;

    // Center and right are taken with back-off, then left and leftOfLeft by spinning. Locking a
    // node this thread already holds succeeds, so short lists where neighbours coincide still
    // work.
    Object lockToReturn = getLockObject();
    lockCenterAndRightWithBackoff(head, lockToReturn, center);
    CDLLNode left = center.getPrevious();
    lockNodeWithSpinLock(lockToReturn, left, "left");
    CDLLNode leftOfLeft = left.getPrevious();
    lockNodeWithSpinLock( lockToReturn, leftOfLeft, "leftOfLeft" );

    return lockToReturn;
  }

  private static Object lock( CDLLNode head, CDLLNode center )
  {
    assert center != null;
    assert center != head;

    Object lockToReturn = getLockObject();

    // For an unlinked center that is being appended, right is the head.
    CDLLNode right = lockCenterAndRightWithBackoff(head, lockToReturn, center);

    // For an unlinked center, left is the current tail, which is head.previous.
    CDLLNode left = computeLeftAsPreviousOrPreviousOfHeadWhenAdd( head, center, lockToReturn );
   
    lockNodeWithSpinLock(lockToReturn, left, "left");

    assert center._lock.get() == lockToReturn : center + "/" + head + "/" + center._lock.get();
    assert center.getPrevious()._lock.get() == lockToReturn : center + "/" + head + "/" + center.getPrevious() + "/" + left + "/" + center.getPrevious()._lock.get();
    assert left._lock.get() == lockToReturn : center + "/" + head + "/" + left + "/" + left._lock.get();
    assert center.getNext()._lock.get() == lockToReturn : center + "/" + head + "/" + center.getNext() + "/" + right + "/" + center.getNext()._lock.get();
    assert right._lock.get() == lockToReturn : center + "/" + head + "/" + right + "/" + right._lock.get();
    return lockToReturn;
  }

  /**
   * The current thread is used as the lock owner.
   *
   * @return the current thread.
   */
  private static Thread getLockObject()
  {
    return Thread.currentThread();
  }

  private static CDLLNode computeLeftAsPreviousOrPreviousOfHeadWhenAdd( CDLLNode head, CDLLNode center, Object lockToReturn )
  {
    // If we're adding center to the end of the CDLL, left gets tricky.
    // Put another way, left.previous gets tricky.
    CDLLNode left = center.getPrevious();
    if( left == center )
    {
      if( head != null )
      {
        assert head != null;
        // Here right was the head, so the head is already locked by this thread.
        assert head._lock.get() == lockToReturn;
        left = head.getPrevious();
      }
    }
    return left;
  }

  private static CDLLNode lockCenterAndRightWithBackoff(CDLLNode head, Object lockToReturn, CDLLNode center)
  {
    // An unlinked center being added at the end uses the head as its right neighbor.
    CDLLNode right = null;

    // Someone else might be messing with us IN PARALLEL.
    // If right can't be locked, release center and try again.
    boolean gotBothLocks = false;
    while( !gotBothLocks )
    {
      // Right is read only while center is locked, so center's next cannot change between the read
      // and the lock attempt.
      lockNodeWithSpinLock(lockToReturn, center, "center");

      right = center.getNext();
      if( right == center && head != null )
      {
        right = head;
      }

      // A single try on right. On failure, center is released before retrying, so two threads
      // locking in opposite orders cannot deadlock.
      if( compareAndSetIfNotSet( right, null, lockToReturn ) )
      {
        gotBothLocks = true;
      }
      else
      {
        // Releasing should succeed, since we just acquired it
        boolean ret = compareAndSetIfNotSet( center, lockToReturn, null );
        assert ret;
      }
    }

    assert right != null;

    return right;
  }

  private static void lockNodeWithSpinLock(Object lockToReturn, CDLLNode node, String nodeAppellation) {
    boolean acquired = false;

    while (!acquired)
    {
      // This busy-waits with no pause until the compare-and-set succeeds.
      acquired = compareAndSetIfNotSet(node, null, lockToReturn);
    }
  }

  private static boolean compareAndSetIfNotSet(final CDLLNode node, final Object expectedReference, final Object newReference)
  {
    // Succeeds when the node already holds newReference. That makes re-locking a node held by the
    // same thread a no-op, and releasing an already free node reports success.
    final boolean success = node._lock.get() == newReference || node._lock.compareAndSet(expectedReference, newReference);
    return success;
  }

  /**
   * Unlocks the lock that we obtained.
   *
   * @param lockInfo the "key" used to lock the center node.
   */
  static void unlock( Object lockInfo, CDLLNode node )
  {
    assert node != null;
    assert lockInfo != null;
    // The assertion fails if the node was not locked by lockInfo.
    boolean cas = node._lock.compareAndSet( lockInfo, null );
    assert cas : node + " lock was " + node._lock.get() + " not " + lockInfo;
  }
  
  
  /**
   * Unlocks the lock that we obtained.
   *
   * @param lockInfo the "key" used to lock the center node.
   */
  static void unlock( Object lockInfo, CDLLNode center, CDLLNode left, CDLLNode right )
  {
    assert center != null;
    assert center != left;
    assert center != right;
    
    boolean cas;
    cas = left._lock.compareAndSet( lockInfo, null );
    assert cas : left + " lock was " + left._lock.get() + " not " + lockInfo;
    
    // When left and right are the same node it holds only one lock, so a second release would
    // fail.
    if (right != left) { 
      cas = right._lock.compareAndSet( lockInfo, null );
      assert cas : right + " lock was " + right._lock.get() + " not " + lockInfo;
    }
    
    cas = center._lock.compareAndSet( lockInfo, null );
    assert cas : center + " lock was " + center._lock.get() + " not " + lockInfo;
  }

  /**
   * Unlocks the lock that we obtained.
   *
   * @param lockInfo the "key" used to lock the center node.
   */
  static void unlock( Object lockInfo, CDLLNode center, CDLLNode leftOfLeft, CDLLNode left, CDLLNode right )
  {
    assert center != null;
    assert leftOfLeft != null;
    
    // leftOfLeft can be the same node as left, right or center on short lists, and each lock is
    // released only once.
    if (leftOfLeft != left && leftOfLeft != right && leftOfLeft != center) {
      boolean cas = leftOfLeft._lock.compareAndSet( lockInfo, null );
      assert cas : leftOfLeft + " lock was " + leftOfLeft._lock.get() + " not " + lockInfo;
    }
    unlock( lockInfo, center, left, right );
  }
  
  /**
   * Guarantees the node is in a consistent state
   */
  protected final boolean assertItemIsConsistent( boolean locked )
  {
    assertItemIsConsistent();
    // Assert.check treats null as a pass and a message as a failure.
    Assert.check( (_lock.get() == null) == !locked ? null : "element is " + ( locked ? "un" : "" ) + "locked" );
    // Always returns true, so the call can be placed inside an assert statement.
    return true;
  }

  protected final boolean assertItemIsConsistent()
  {
    Assert.check( _next._previous == this ? null : "Inconsistent list element; next.previous incorrect" );
    Assert.check( _previous._next == this ? null : "Inconsistent list element; previous.next incorrect" );
    return true;
  }

  @Override
  public abstract String toString();

  static int elapsedTicks( byte x, byte y )
  {
    return elapsedTicks( x, y, 256 );
  }

  /**
   * When clock ticks roll over, computes the number of elapsed ticks.
   *
   *
   * @param x the current tick
   * @param y the first tick to consider
   * @param max the maximum number of ticks to be rolled over
   *
   * @return the number of ticks between them, assuming a clock which rolls over once per max ticks.
   */
  static int elapsedTicks( byte x, byte y, int max )
  {
    int unsignedX = getByteAsUnsigned( x );
    int unsignedY = getByteAsUnsigned( y );

    int diff = unsignedX - unsignedY;
    // Differences wrap modulo max. For example, x=5 and y=250 give -245 + 256 = 11.
    return diff < 0 ? diff + max : (diff >= max ? diff - max : diff);
  }

  /**
   * Merely returns an integer representing the unsigned value of a byte.
   * @param b the byte to interpret
   * @return the integer representing the interpreted value
   */
  protected static int getByteAsUnsigned( byte b )
  {
    int unsigned = b;
    if( unsigned < 0 )
      unsigned = (unsigned & 0x7f) + 128;
    return unsigned;
  }
}
