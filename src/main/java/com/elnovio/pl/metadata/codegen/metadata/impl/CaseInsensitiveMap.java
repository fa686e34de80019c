/*
 * String-keyed map that treats keys differing only in case as one key, kept sorted without regard
 * to case.
 */
package com.elnovio.pl.metadata.codegen.metadata.impl;

import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Comparator;
import java.util.Set;
import java.util.TreeMap;

class CaseInsensitiveMap<T> {
  private final TreeMap<String, T> _backingMap;

  public CaseInsensitiveMap() {
    _backingMap = Maps.newTreeMap(new Comparator<String>() {
      @Override
      public int compare(String o1, String o2) {
        // Because the comparator defines equality, putting "Name" after "NAME" replaces the value
        // but keeps the spelling "NAME". A null key throws NullPointerException.
        return o1.compareToIgnoreCase(o2);
      }
    });
  }

  public T get(String key) {
    return _backingMap.get(key);
  }

  public T put(String key, T value) {
    return _backingMap.put(key, value);
  }

  public Collection<T> values() {
    return _backingMap.values();
  }

  public Set<String> keys() {
    return _backingMap.keySet();
  }
}
