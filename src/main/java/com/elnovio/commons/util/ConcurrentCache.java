package com.elnovio.commons.util;

import com.google.common.base.Function;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A thread safe cache that computes values on the fly during lookup.
 *
 * @param <K> key type
 * @param <V> value type
 */
public class ConcurrentCache<K, V> {
  /**
   * ConcurrentHashMap can't hold nulls, so a key whose generator returns null is regenerated on
   * every get.
   */
  private final ConcurrentHashMap<K, V> _map;
  private final Function<? super K, ? extends V> _generator;

  /**
   * Instantiate a new cache with the given generator function.
   * @param generator the function to use when generating new values for the cache. Cannot be
   * <code>null</code>.
   */
  public ConcurrentCache(Function<? super K, ? extends V> generator) {
    // The generator is not checked here; a null one fails on the first miss.
    _generator = generator;
    _map = new ConcurrentHashMap<K, V>();
  }

  /**
   * Retrieve the value for the given key, using the generator if needed.
   * In the event of concurrent lookups for cache elements that should be generated, the function
   * may be invoked more than once; the duplicates will end up discarded and the first in wins.
   * Values generated as <code>null</code> are not cached.
   * @param key the key to retrieve.
   * @return the looked up value.
   */
  public V get(K key) {
    V cachedValue = _map.get(key);
    if( cachedValue == null ) {
      V generatedValue = _generator.apply(key);
      if( generatedValue != null ) {
        // If another thread stored a value first, putIfAbsent returns that value. It is used and
        // ours is dropped, so all callers get the same instance.
        cachedValue = _map.putIfAbsent(key, generatedValue);
        if( cachedValue == null ) {
          cachedValue = generatedValue;
        }
      }
    }
    return cachedValue;
  }
}
