// Stand-in for the scripting-language runtime's gw.util.CaseInsensitiveHashMap (not in the repo, no registry serves it): only the members this code calls.
package gw.util;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A hash map whose CharSequence keys match regardless of case. The key first put is the one kept
 * and returned by keySet and entrySet; other keys are compared as they are.
 */
public class CaseInsensitiveHashMap<K, V> extends AbstractMap<K, V> implements Serializable {

  private final HashMap<Object, SimpleEntry<K, V>> _entries;

  public CaseInsensitiveHashMap() {
    _entries = new HashMap<Object, SimpleEntry<K, V>>();
  }

  public CaseInsensitiveHashMap(int initialCapacity) {
    _entries = new HashMap<Object, SimpleEntry<K, V>>(initialCapacity);
  }

  public CaseInsensitiveHashMap(int initialCapacity, float loadFactor) {
    _entries = new HashMap<Object, SimpleEntry<K, V>>(initialCapacity, loadFactor);
  }

  public CaseInsensitiveHashMap(Map<? extends K, ? extends V> map) {
    this(Math.max(16, map.size() * 2));
    putAll(map);
  }

  /** Folds a CharSequence to a form equal for all spellings that differ only in case. */
  static Object fold(Object key) {
    if (!(key instanceof CharSequence)) {
      return key;
    }
    CharSequence cs = (CharSequence) key;
    StringBuilder sb = new StringBuilder(cs.length());
    for (int i = 0; i < cs.length(); i++) {
      sb.append(Character.toLowerCase(Character.toUpperCase(cs.charAt(i))));
    }
    return sb.toString();
  }

  @Override
  public int size() {
    return _entries.size();
  }

  @Override
  public boolean containsKey(Object key) {
    return _entries.containsKey(fold(key));
  }

  @Override
  public V get(Object key) {
    SimpleEntry<K, V> entry = _entries.get(fold(key));
    return entry == null ? null : entry.getValue();
  }

  @Override
  public V put(K key, V value) {
    Object folded = fold(key);
    SimpleEntry<K, V> entry = _entries.get(folded);
    if (entry != null) {
      return entry.setValue(value);
    }
    _entries.put(folded, new SimpleEntry<K, V>(key, value));
    return null;
  }

  @Override
  public V remove(Object key) {
    SimpleEntry<K, V> entry = _entries.remove(fold(key));
    return entry == null ? null : entry.getValue();
  }

  @Override
  public void clear() {
    _entries.clear();
  }

  @Override
  public Set<Map.Entry<K, V>> entrySet() {
    return new AbstractSet<Map.Entry<K, V>>() {
      @Override
      public Iterator<Map.Entry<K, V>> iterator() {
        final Iterator<SimpleEntry<K, V>> it = _entries.values().iterator();
        return new Iterator<Map.Entry<K, V>>() {
          public boolean hasNext() {
            return it.hasNext();
          }

          public Map.Entry<K, V> next() {
            return it.next();
          }

          public void remove() {
            it.remove();
          }
        };
      }

      @Override
      public int size() {
        return _entries.size();
      }

      @Override
      public void clear() {
        _entries.clear();
      }
    };
  }
}
