/*
 * Small static helpers that build or fill collections from iterators and varargs. Each helper
 * returns a new mutable collection or adds to the one it is given.
 */
package gw.pl.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Collection helpers.
 */
public class CollectionUtil {

  protected CollectionUtil() {
  }

  public static <T> void addAllFromIterator(Collection<? super T> collection, Iterator<? extends T> iterator) {
    while (iterator.hasNext()) {
      collection.add(iterator.next());
    }
  }

  public static <T> List<T> buildListFromIterator(Iterator<? extends T> iterator) {
    List<T> list = new ArrayList<T>();
    // Drains the whole iterator, so an endless iterator never returns.
    addAllFromIterator(list, iterator);
    return list;
  }

  /**
   * Builds a list of at most max elements, taken from the iterator in order.
   */
  public static <T> List<T> buildListFromIterator(Iterator<? extends T> iterator, int max) {
    List<T> list = new ArrayList<T>();
    // The size test runs before hasNext and next, so no element past max is taken from the
    // iterator. A max of zero or less returns an empty list without touching the iterator.
    while (list.size() < max && iterator.hasNext()) {
      list.add(iterator.next());
    }
    return list;
  }

  @SafeVarargs
  public static <T> Set<T> newHashSet(T... elements) {
    // Duplicates collapse into one element, so newHashSet("a", "a") holds one entry.
    return new HashSet<T>(Arrays.asList(elements));
  }
}
