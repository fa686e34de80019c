/*
 * Reads pass straight to the backing set. Changes made directly on the backing set, not through
 * this wrapper, fire no callback.
 */
package com.elnovio.pl.system.bundle;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A set that runs the callback after every change made through it.
 */
class SetWithCallbacks<T> extends AbstractSet<T> {

  private final Set<T> _set;
  private final CallbackRunnable _changeCallback;

  SetWithCallbacks(Set<T> set, CallbackRunnable changeCallback) {
    _set = set;
    _changeCallback = changeCallback;
  }

  @Override
  public boolean add(T element) {
    // The callback runs only when add reports a change, so adding an element that is already
    // present stays silent.
    boolean changed = _set.add(element);
    if (changed) {
      _changeCallback.run();
    }
    return changed;
  }

  @Override
  public boolean remove(Object element) {
    boolean changed = _set.remove(element);
    if (changed) {
      _changeCallback.run();
    }
    return changed;
  }

  @Override
  public boolean contains(Object element) {
    return _set.contains(element);
  }

  @Override
  public int size() {
    return _set.size();
  }

  /**
   * Unlike add and remove, clear runs the callback even when the set was already empty.
   */
  @Override
  public void clear() {
    _set.clear();
    _changeCallback.run();
  }

  @Override
  public Iterator<T> iterator() {
    final Iterator<T> iterator = _set.iterator();
    return new Iterator<T>() {
      public boolean hasNext() {
        return iterator.hasNext();
      }

      public T next() {
        return iterator.next();
      }

      // Removing through the iterator also runs the callback. iterator.remove() runs first, so if
      // it throws, the callback does not run.
      public void remove() {
        iterator.remove();
        _changeCallback.run();
      }
    };
  }
}
