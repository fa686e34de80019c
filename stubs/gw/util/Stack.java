// Stand-in for the scripting-language runtime's gw.util.Stack (not in the repo, no registry serves it): only the members this code calls.
package gw.util;

import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.Iterator;
import java.util.List;

/**
 * A last-in first-out stack. Indexes and iteration run from the base (pushed first) to the top.
 */
public class Stack<T> implements Iterable<T> {

  private final ArrayList<T> _items = new ArrayList<T>();

  public void push(T item) {
    _items.add(item);
  }

  /** Removes and returns the top item. @throws EmptyStackException if empty */
  public T pop() {
    if (_items.isEmpty()) {
      throw new EmptyStackException();
    }
    return _items.remove(_items.size() - 1);
  }

  /** The top item. @throws EmptyStackException if empty */
  public T peek() {
    if (_items.isEmpty()) {
      throw new EmptyStackException();
    }
    return _items.get(_items.size() - 1);
  }

  /** The bottom item, pushed first. @throws EmptyStackException if empty */
  public T getBase() {
    if (_items.isEmpty()) {
      throw new EmptyStackException();
    }
    return _items.get(0);
  }

  /** The item at the index, counted from the base. */
  public T get(int index) {
    return _items.get(index);
  }

  public int indexOf(Object item) {
    return _items.indexOf(item);
  }

  public boolean contains(Object item) {
    return _items.contains(item);
  }

  public boolean isEmpty() {
    return _items.isEmpty();
  }

  public int size() {
    return _items.size();
  }

  public void clear() {
    _items.clear();
  }

  /** A copy of the items, base first. */
  public List<T> toList() {
    return new ArrayList<T>(_items);
  }

  public Iterator<T> iterator() {
    return _items.iterator();
  }

  @Override
  public String toString() {
    return _items.toString();
  }
}
