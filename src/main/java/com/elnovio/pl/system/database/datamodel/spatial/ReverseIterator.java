/*
 * Walks a list from last element to first by parking a ListIterator past the end and stepping
 * backwards; hasNext and next both ask hasPrevious.
 */
package com.elnovio.pl.system.database.datamodel.spatial;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * Iterates a list from its last element to its first. Removal is not supported.
 */
public class ReverseIterator<T> implements Iterator<T> {
  private final ListIterator<T> _iterator;

  public ReverseIterator(List<T> list) {
    // Starting at index size puts the cursor after the last element, so an empty list yields
    // nothing at once.
    _iterator = list.listIterator(list.size());
  }

  @Override
  public boolean hasNext() {
    return _iterator.hasPrevious();
  }

  @Override
  public T next() {
    if (!_iterator.hasPrevious()) {
      throw new NoSuchElementException();
    }
    return _iterator.previous();
  }

  @Override
  public void remove() {
    throw new UnsupportedOperationException();
  }
}
