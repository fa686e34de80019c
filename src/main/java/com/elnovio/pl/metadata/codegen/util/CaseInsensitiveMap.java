package com.elnovio.pl.metadata.codegen.util;

import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Comparator;
import java.util.Set;
import java.util.TreeMap;

/**
 * A key-value map that uses String keys, but compares them without case sensitiveness.
 * The case of inserted keys is preserved.
 */
public class CaseInsensitiveMap<T> {

  /**
   * Keys differing only in case share one entry, and put keeps the case of the key first inserted.
   * A null key throws NullPointerException.
   */
  private final TreeMap<String, T> _backingMap = Maps.newTreeMap(new Comparator<String>() {
    @Override
    public int compare(String o1, String o2) {
      return o1.compareToIgnoreCase(o2);
    }
  });

  public T get(String key) {
    return _backingMap.get(key);
  }

  public T put(String key, T value) {
    return _backingMap.put(key, value);
  }

  public T remove(String key) {
    return _backingMap.remove(key);
  }

  public Collection<T> values() {
    return _backingMap.values();
  }

  /**
   * Keys iterate in case-insensitive order.
   */
  public Set<String> keys() {
    return _backingMap.keySet();
  }
}
