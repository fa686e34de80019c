package com.elnovio.pl.htmltemplate.impl;

import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * A {@link ConcurrentHashMap} for caches that are read far more often than written.
 * {@link #computeIfAbsent} first looks the key up with a plain get, which takes no lock, and only
 * computes (under the map's lock) when the key is missing.
 */
class ConcurrentHashMapCache<K, V> extends ConcurrentHashMap<K, V> {

  private static final long serialVersionUID = 1L;

  @Override
  public V computeIfAbsent(K key, Function<? super K, ? extends V> mappingFunction) {
    V value = get(key);
    return value != null ? value : super.computeIfAbsent(key, mappingFunction);
  }
}
