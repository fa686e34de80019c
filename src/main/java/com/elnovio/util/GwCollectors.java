package com.elnovio.util;

import java.util.SortedMap;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collector;
import java.util.stream.Collectors;

/**
 * Collectors java.util.stream does not have.
 */
public class GwCollectors {

  private GwCollectors() {
  }

  /**
   * Collects into a map sorted by key; two elements with the same key fail.
   */
  public static <T, K extends Comparable<? super K>, V> Collector<T, ?, SortedMap<K, V>> toSortedMap(
      Function<? super T, ? extends K> keyMapper, Function<? super T, ? extends V> valueMapper) {
    return Collectors.toMap(keyMapper, valueMapper, (v1, v2) -> {
      throw new IllegalStateException("Duplicate key for values " + v1 + " and " + v2);
    }, TreeMap::new);
  }
}
