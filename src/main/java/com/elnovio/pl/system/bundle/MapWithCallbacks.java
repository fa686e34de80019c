package com.elnovio.pl.system.bundle;

import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;

/**
 * A map that runs the callback after every put, remove and clear made through it; its key and
 * entry views are read through.
 */
class MapWithCallbacks<K, V> extends AbstractMap<K, V> {

  private final Map<K, V> _map;
  private final CallbackRunnable _changeCallback;

  MapWithCallbacks(Map<K, V> map, CallbackRunnable changeCallback) {
    _map = map;
    _changeCallback = changeCallback;
  }

  @Override
  public V put(K key, V value) {
    V previous = _map.put(key, value);
    _changeCallback.run();
    return previous;
  }

  @Override
  public V remove(Object key) {
    boolean present = _map.containsKey(key);
    V previous = _map.remove(key);
    if (present) {
      _changeCallback.run();
    }
    return previous;
  }

  @Override
  public void clear() {
    _map.clear();
    _changeCallback.run();
  }

  @Override
  public V get(Object key) {
    return _map.get(key);
  }

  @Override
  public boolean containsKey(Object key) {
    return _map.containsKey(key);
  }

  @Override
  public int size() {
    return _map.size();
  }

  @Override
  public Set<Entry<K, V>> entrySet() {
    return _map.entrySet();
  }
}
