// Stand-in for the scripting-language runtime's gw.util.concurrent.Cache (not in the repo, no registry serves it): only the members this code calls.
package gw.util.concurrent;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A thread-safe cache of at most a given number of entries, dropping the least recently used.
 * A key not in the cache is loaded through the miss handler on {@link #get}.
 */
public class Cache<K, V> {

  private final String _name;
  private final MissHandler<K, V> _missHandler;
  private final LinkedHashMap<K, V> _map;

  public Cache(String name, final int size, MissHandler<K, V> missHandler) {
    _name = name;
    _missHandler = missHandler;
    _map = new LinkedHashMap<K, V>(16, 0.75f, true) {
      @Override
      protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > size;
      }
    };
  }

  /** The cached value, or the one the miss handler loads (then cached). */
  public V get(K key) {
    synchronized (_map) {
      if (_map.containsKey(key)) {
        return _map.get(key);
      }
    }
    V value = _missHandler.load(key);
    synchronized (_map) {
      _map.put(key, value);
    }
    return value;
  }

  public void clear() {
    synchronized (_map) {
      _map.clear();
    }
  }

  /** Loads the value for a key the cache does not hold. */
  public interface MissHandler<K, V> {
    V load(K key);
  }
}
