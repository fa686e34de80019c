package com.elnovio.pl.system.cache2;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * <p>
 * A doubly linked list of CDLLNodes. Reads traverse the list without locking; add, remove and move
 * lock the affected node and its neighbours so that the node cannot be added to another list while
 * it is being operated on.
 * </p>
 */
@SuppressWarnings("GWFbCorrectness")
final class ConcurrentDoublyLinkedList {
  /*  Dummy head node. Invariants:
   *  > _head.next points to the first node on the list
   *  > _head.previous points to the last node on the list
   *  > both point to _head when the list is empty
   */
  private final HeadNode _head;

  /**
   * The count is changed only through incrementCount and decrementCount, not by add, remove or
   * move.
   */
  private final AtomicInteger _count;

  public ConcurrentDoublyLinkedList() {
    _head = new HeadNode(this);
    _count = new AtomicInteger(0);
  }

  /**
   * Is the list empty?
   *
   * @return {@code true} if empty, {@code false} otherwise.
   */
  public boolean isEmpty() {
    //no locks necessary
    if (_head.getNext() == _head) {
      return true;
    } else {
      // The head check is a lock-free fast path. Otherwise the answer falls back to the separately
      // kept count.
      return getCount() == 0;
    }
  }

  /**
   * Add {@code node} to the end of the list.
   *
   * @param node          the node to add.
   * @param clock         the cache clock used for time tracking.
   */
  public void add(final CDLLNode node, ICacheClockTicker clock) {
    if (node.isInSomeList()) {
      throw new IllegalStateException("Node " + node + " is already in a list; cannot add to another.");
    }
    // The predecessor is read only after locking, so it cannot change before the node is linked
    // in.
    Object nodeLockGroup = CDLLNode.lockForAddToEndOfList(_head, node);
    CDLLNode next = _head;  // _head is the node to insert before
    CDLLNode previous = _head.getPrevious();
    try {
      node.addAfter(previous, clock);
    } finally {
      // All three nodes are unlocked even if linking throws.
      CDLLNode.unlock(nodeLockGroup, node, previous, next);
    }
  }

  /**
   * Adds {@code node} immediately before {@code otherNode}.
   *
   * @param node                the node to add.
   * @param otherNode           the node to add before.
   * @param clock               the cache clock used for time tracking.
   */
  public static void addBefore(final CDLLNode node, final CDLLNode otherNode, ICacheClockTicker clock) {
    if (node.isInSomeList()) {
      throw new IllegalStateException("Node " + node + " is already in a list; cannot add to another.");
    } else {
      // The new node is locked first, and otherNode and its predecessor then join the same lock
      // group.
      Object nodeLockGroup = CDLLNode.lock(node);
      CDLLNode.lockForAddBeforeNode(nodeLockGroup, otherNode);
      CDLLNode previous = otherNode.getPrevious();
      CDLLNode next = otherNode;
      // otherNode must be linked into a list, so its predecessor differs from itself.
      assert previous != otherNode;
      try {
        node.addAfter(previous, clock);
      } finally {
        CDLLNode.unlock(nodeLockGroup, node, previous, next);
      }
    }
  }


  public static boolean remove(final CDLLNode node) {
    // The head node must never be unlinked.
    assert (!(node instanceof HeadNode));
    boolean result = true;
    if (node.isInSomeList()) {
      Object nodeLockGroup = CDLLNode.lockCenterAndNeighbors(node);
      CDLLNode previous = node.getPrevious();
      CDLLNode next = node.getNext();
      try {
        // This is rechecked under the lock because another thread may have removed the node
        // between the first check and acquiring the locks.
        if (node.isInSomeList()) {
          node.remove();
        } else {
          result = false;
        }
      } finally {
        CDLLNode.unlock(nodeLockGroup, node, previous, next);
      }
    } else {
      result = false;
    }
    return result;
  }

  public static boolean move(final CDLLNode node, final CDLLNode otherNode, ICacheClockTicker clock) {
    assert otherNode != null;
    assert node != otherNode;
    boolean result = true;
    if (node.isInSomeList()) {
      // The node stays locked from removal until re-insertion, so it cannot be added to another
      // list in between.
      Object nodeLockGroup = CDLLNode.lockCenterAndNeighbors(node);
      try {
        CDLLNode previous = node.getPrevious();
        CDLLNode next = node.getNext();
        try {
          if (node.isInSomeList()) {
            node.remove();
          } else {
            // If another thread removed the node first, it is not re-inserted and false is
            // returned.
            result = false;
          }
        } finally {
          // The old neighbours are released before the new neighbours are locked.
          CDLLNode.unlock(nodeLockGroup, previous);
          CDLLNode.unlock(nodeLockGroup, next);
        }
        if (result) {
          CDLLNode.lockForAddBeforeNode(nodeLockGroup, otherNode);
          CDLLNode rootNode = otherNode.getPrevious();
          CDLLNode lnode = otherNode;
          assert rootNode != otherNode;
          try {
            node.addAfter(rootNode, clock);
          } finally {
            CDLLNode.unlock(nodeLockGroup, rootNode);
            CDLLNode.unlock(nodeLockGroup, lnode);
          }
        }
      } finally {
        CDLLNode.unlock(nodeLockGroup, node);
      }
    } else {
      result = false;
    }
    return result;
  }

  public void incrementCount() {
    _count.incrementAndGet();
  }

  public void decrementCount() {
    _count.decrementAndGet();
  }

  public int getCount() {
    return _count.get();
  }

  public void clear() {
    Object lockGroup = CDLLNode.lock(_head);
    try {
      _head.clear();
      _count.set(0);
    } finally {
      CDLLNode.unlock(lockGroup, _head);
    }
  }

  CDLLNode getHead() {
    return _head;
  }

  CDLLNode getFirst() {
    CDLLNode first = getHead().getNext();
    // Returns null when the list is empty.
    return first == _head ? null : first;
  }

  void assertIsConsistent() {
    CDLLNode temp = _head;
    // The do-while checks the head itself even when the list is empty.
    do {
      temp.assertItemIsConsistent();
      temp = temp.getNext();
    } while (temp != _head);
  }

  // Returns true if the traversal should continue.
  interface Operation {
    boolean operate(CDLLNode node);
  }

  /**
   * Special Head node marker.
   */
  static final class HeadNode extends CDLLNode {
    HeadNode(ConcurrentDoublyLinkedList listOwner) {
      super(listOwner);
    }

    @Override
    public String toString() {
      return "HEAD";
    }
  }

  // Walks from the last node to the first, holding the lock of the node being operated on;
  // stops when the operation returns false.
  final void traverseFromRightToLeftWithLocking(Operation operation) {
    CDLLNode temp = _head;
    Object pred = CDLLNode.lock(temp);
    try {
      temp = temp.getPrevious();
      boolean opResult;
      do {
        if (temp == _head) {
          return;
        }
        // Hand-over-hand locking: the next node to the left is locked before the node on its right
        // is released.
        CDLLNode.lock(temp, pred);
        CDLLNode.unlock(pred, temp.getNext());
        temp = temp.getPrevious();
        // temp has already moved left, so temp.getNext() is the node that was just locked.
        opResult = operation.operate(temp.getNext());
      } while (opResult);
    } finally {
      // Releases the last node that was locked. On an empty list that node is the head itself.
      CDLLNode.unlock(pred, temp.getNext());
    }
  }

}
