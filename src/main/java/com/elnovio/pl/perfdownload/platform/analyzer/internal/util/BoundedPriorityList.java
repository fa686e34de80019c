/*
 * Keeps at most a fixed number of elements, those ordering first under the comparator, and reports
 * each element that enters or is pushed out through the two callbacks. The heap uses the reversed
 * comparator, so its head is the worst element kept, and an offer to a full list compares against
 * it and replaces it.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal.util;

import gw.pl.util.ArgCheck;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.function.Consumer;

public class BoundedPriorityList<E> {
  private final int _capacity;
  private final Comparator<? super E> _comparator;
  private final Consumer<E> _onAccept;
  private final Consumer<E> _onEvict;
  public final PriorityQueue<E> _delegate;

  public BoundedPriorityList(int capacity,
                             Comparator<? super E> comparator, Consumer<E> onAccept,
                             Consumer<E> onEvict) {
    ArgCheck.greaterThanOrEqual(capacity, 0, "capacity");
    ArgCheck.nonNull(comparator, "comparator");
    ArgCheck.nonNull(onAccept,   "onAccept");
    ArgCheck.nonNull(onEvict,    "onEvict");
    _capacity = capacity;
    _comparator = comparator;
    _onAccept = onAccept;
    _onEvict = onEvict;
    // PriorityQueue rejects an initial capacity below 1, hence the minimum; reversing the
    // comparator puts the last-ordering element at peek().
    _delegate = new PriorityQueue<>(Math.max(1, capacity), _comparator.reversed());
  }

  public int size() {
    return _delegate.size();
  }

  public boolean contains(E element) {
    return _delegate.contains(element);
  }

  public boolean offer(E element) {
    boolean canAdd = false;
    if (_delegate.size() < _capacity) {
      canAdd = true;
    } else if (_capacity > 0) {
      E last = _delegate.peek();
      // Only a strictly better element displaces the head: with capacity 2 holding 3 and 5,
      // offering 4 evicts 5, while offering 5 is rejected.
      canAdd = _comparator.compare(element, last) < 0;
      if (canAdd) {
        E evictee = _delegate.poll();
        _onEvict.accept(evictee);
      }
    }

    if (canAdd) {
      _delegate.add(element);
      _onAccept.accept(element);
    }
    return canAdd;
  }

  public void forEach(Consumer<? super E> action) {
    _delegate.forEach(action);
  }
  
  public List<E> toList() {
    // Heap iteration order is unspecified, so the copy is sorted by the comparator, best first.
    List<E> list = new ArrayList<>(_delegate);
    list.sort(_comparator);
    return list;
  }
}
