/*
 * Keeps a hash map from each element to its node in a doubly linked list. The map answers
 * membership and size, while the list from _first to _last gives the iteration order. add appends
 * at the tail, remove unlinks the node it takes from the map, and replace reuses the old node so
 * the position stays. Every node in the list has exactly one map entry.
 */
package com.elnovio.commons.collections;

import java.util.AbstractSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * A set that iterates in insertion order, with constant-time add, remove, contains and
 * replace. Replace puts the new element at the position of the old one.
 */
public class FastOrderedSet<T> extends AbstractSet<T> {

  private final Map<T, Node<T>> _nodes = new HashMap<T, Node<T>>();
  private Node<T> _first;
  private Node<T> _last;

  @Override
  public boolean add(T element) {
    // A duplicate leaves the set unchanged, so adding an element again does not move it to the
    // end.
    if (_nodes.containsKey(element)) {
      return false;
    }
    Node<T> node = new Node<T>(element);
    node._previous = _last;
    // An empty list has no tail, so the new node becomes the head as well.
    if (_last == null) {
      _first = node;
    } else {
      _last._next = node;
    }
    _last = node;
    _nodes.put(element, node);
    return true;
  }

  @Override
  public boolean remove(Object element) {
    // Taking the node out of the map yields it for unlinking in constant time. An absent element
    // returns false.
    Node<T> node = _nodes.remove(element);
    if (node == null) {
      return false;
    }
    unlink(node);
    return true;
  }

  @Override
  public boolean contains(Object element) {
    return _nodes.containsKey(element);
  }

  @Override
  public int size() {
    return _nodes.size();
  }

  @Override
  public void clear() {
    _nodes.clear();
    _first = null;
    _last = null;
  }

  /**
   * Puts newElement where oldElement was. Does nothing if oldElement is not in the set; if
   * newElement is already in the set elsewhere, that entry is removed.
   */
  public void replace(T oldElement, T newElement) {
    Node<T> node = _nodes.remove(oldElement);
    if (node == null) {
      return;
    }
    // For example, in [a, b, c], replace(a, c) unlinks c's node and puts c into a's slot, giving
    // [c, b].
    Node<T> existing = _nodes.remove(newElement);
    if (existing != null) {
      unlink(existing);
    }
    node._element = newElement;
    _nodes.put(newElement, node);
  }

  @Override
  public Iterator<T> iterator() {
    return new Iterator<T>() {
      private Node<T> _nextNode = _first;
      private Node<T> _lastReturned;

      public boolean hasNext() {
        return _nextNode != null;
      }

      public T next() {
        if (_nextNode == null) {
          throw new NoSuchElementException();
        }
        _lastReturned = _nextNode;
        _nextNode = _nextNode._next;
        return _lastReturned._element;
      }

      public void remove() {
        if (_lastReturned == null) {
          throw new IllegalStateException();
        }
        // _nextNode has already moved past this node, so the walk continues. Clearing
        // _lastReturned makes a second remove throw.
        FastOrderedSet.this.remove(_lastReturned._element);
        _lastReturned = null;
      }
    };
  }

  /**
   * Repairs the neighbours' links, or _first and _last at the ends. The node's own links are left
   * as they are.
   */
  private void unlink(Node<T> node) {
    if (node._previous == null) {
      _first = node._next;
    } else {
      node._previous._next = node._next;
    }
    if (node._next == null) {
      _last = node._previous;
    } else {
      node._next._previous = node._previous;
    }
  }

  private static class Node<T> {
    private T _element;
    private Node<T> _previous;
    private Node<T> _next;

    private Node(T element) {
      _element = element;
    }
  }
}
