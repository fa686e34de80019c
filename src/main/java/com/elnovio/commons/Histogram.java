/*
 * Counts occurrences per key. Each key maps to a mutable Entry, created on first lookup with the
 * histogram's starting value, and increment bumps it under the histogram's monitor. values()
 * returns a TreeSet snapshot of the live entries ordered by count, with ties broken by each key's
 * toString text.
 */
package com.elnovio.commons;

import com.google.common.collect.ComparisonChain;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class Histogram<E> {
  private HashMap<E, Entry<E>> _map = new HashMap<>();
  /**
   * Starting count for every Entry that getEntry creates; the Entry constructor reads it through
   * the enclosing instance.
   */
  private int _initialValue;

  public Histogram() {
    this(0);
  }

  public Histogram(Map<E, Integer> initialValues) {
    this(0);
    // Entries are first created at the starting value 0 and then overwritten, so a map of {a=3}
    // yields entry a with value 3.
    for (Iterator iterator = initialValues.keySet().iterator(); iterator.hasNext(); ) {
      E key = (E) iterator.next();
      Integer value = initialValues.get(key);
      Entry<E> e = getEntry(key);
      e.setValue(value);
    }
  }

  public Histogram(int initialValue) {
    _initialValue = initialValue;
  }

  /**
   * Returns a detached copy taken while the lock is held. With a starting value of 5, two calls
   * for the same key return 6 and then 7, and the returned copies do not change when the live
   * entry does.
   */
  public Entry<E> increment(E key) {
    Entry<E> e = getEntry(key);
    synchronized (this) {
      e.increment();
      return e.copy();
    }
  }

  public synchronized Entry<E> getEntry(E key) {
    Entry<E> o = _map.get(key);
    if (o == null) {
      o = new Entry<>(key);
      _map.put(key, o);
    }
    return o;
  }

  public synchronized SortedSet<Entry<E>> values() {
    SortedSet<Entry<E>> s = new TreeSet<>();
    s.addAll(_map.values());
    return s;
  }

  public Set<E> keySet() {
    return _map.keySet();
  }

  public Iterator<Entry<E>> iterator() {
    return _map.values().iterator();
  }

  public class Entry<E> implements Comparable<Entry<E>> {
    private E _key;
    private int _val;

    Entry(E key) {
      _key = key;
      _val = _initialValue;
    }

    Entry<E> copy() {
      Entry<E> e = new Entry<>(_key);
      e.setValue(_val);
      return e;
    }

    public int compareTo(Entry<E> e) {
      return ComparisonChain.start()
          .compare(_val, e.value())
          .compare(Objects.toString(_key), Objects.toString(e.key()))
          .result();
    }

    public void increment() {
      _val++;
    }

    public void decrement() {
      _val--;
    }

    public int value() {
      return _val;
    }

    public void setValue(int value) {
      _val = value;
    }

    public E key() {
      return _key;
    }
  }
}
