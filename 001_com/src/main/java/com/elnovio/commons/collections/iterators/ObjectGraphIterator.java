package com.elnovio.commons.collections.iterators;

import com.elnovio.util.ArgCheck;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.apache.commons.collections.IteratorUtils;
import org.apache.commons.collections.buffer.UnboundedFifoBuffer;

/**
 * Walks an object graph breadth first from the root, returning each node once by identity, so
 * cycles and shared children are not repeated.
 */
public class ObjectGraphIterator implements Iterator {
  // used as "set" of objects that have been iterated
  private IdentityHashMap _iteratedObjects;
  // the object-graph nodes that are yet to be iterated
  private ChainedIterator _pendingObjects;
  // the next node to be returned
  private Object _next;
  // true if there is a node to be returned
  private boolean _hasNext;

  private NodeExpander _nodeExpander;

  public ObjectGraphIterator(Object root, NodeExpander nodeExpander) {
    ArgCheck.nonNull(nodeExpander, "nodeExpander");

    _next = root;
    _nodeExpander = nodeExpander;
    _hasNext = true; // we always have at least one node, the root
    _pendingObjects = new ChainedIterator();
    _iteratedObjects = new IdentityHashMap();
  }

  public void remove() {
    throw new UnsupportedOperationException("Remove not supported on " + getClass().getName());
  }

  public boolean hasNext() {
    return _hasNext;
  }

  public Object next() {
    if (!_hasNext) {
      throw new NoSuchElementException();
    }
    // The next object to be returned is the currently-stored _next
    Object next = _next;

    // Remember that we returned the previous _next
    // (so that we don't iterate its children again)
    _iteratedObjects.put(_next, null);

    // Register the children of _next to be iterated
    _pendingObjects.addIterator(_nodeExpander.iterateChildren(_next));

    // Ensure that subsequent next calls get the correct value
    boolean hasNext = false;
    // Children are queued behind those of earlier nodes, which gives breadth-first order. A node
    // may be queued several times, and every copy after the first returned one is skipped here.
    while (_pendingObjects.hasNext()) {
      Object candidateNext = _pendingObjects.next();
      if (!_iteratedObjects.containsKey(candidateNext)) {
        hasNext = true;
        _next = candidateNext;
        break;
      }
    }
    _hasNext = hasNext;

    return next;
  }

  /**
   * iterateChildren is called once per node, when next() returns that node. It must return an
   * iterator, possibly empty, never null.
   */
  public static interface NodeExpander {
    /**
     * Get children of current object-graph node.
     * @param node a node in an object graph.
     * @return an iterator over the children of this node.
     */
    public Iterator iterateChildren(Object node);
  }

  /**
   * Concatenates iterators in the order added, including ones added while earlier ones are still
   * being read.
   */
  private static class ChainedIterator {
    private UnboundedFifoBuffer _remainingIterators = new UnboundedFifoBuffer();
    private Iterator _currentIterator = IteratorUtils.EMPTY_ITERATOR;

    /**
     * Append iterator to the list of iterators that
     * will be iterated on completion of the current iterator.
     * @param i another iterator to chain
     */
    public void addIterator(Iterator i) {
      _remainingIterators.add(i);
    }

    public boolean hasNext() {
      advanceIter();
      return _currentIterator.hasNext();
    }

    public Object next() {
      advanceIter();
      return _currentIterator.next();
    }

    /**
     * Drops exhausted iterators until one has elements or none remain, in which case the last
     * empty one stays current.
     */
    private void advanceIter() {
      while (!_currentIterator.hasNext()
          && !_remainingIterators.isEmpty()) {
        _currentIterator = (Iterator)_remainingIterators.remove();
      }
    }
  }
}
