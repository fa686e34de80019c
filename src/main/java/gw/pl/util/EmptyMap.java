package gw.pl.util;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Set;

/**
 * A map that stays empty: what is put into it is dropped.
 */
public class EmptyMap<K, V> extends AbstractMap<K, V> {

  @Override
  public Set<Entry<K, V>> entrySet() {
    return Collections.emptySet();
  }

  /**
   * Drops the entry and returns null.
   */
  @Override
  public V put(K key, V value) {
    return null;
  }
}
