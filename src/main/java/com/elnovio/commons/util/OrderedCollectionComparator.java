package com.elnovio.commons.util;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Compares collections of comparables element by element, in iteration order; a collection that is a
 * prefix of the other comes first.
 */
public class OrderedCollectionComparator implements Comparator<Collection<? extends Comparable>> {
  public static final OrderedCollectionComparator INSTANCE = new OrderedCollectionComparator();

  @SuppressWarnings("unchecked")
  public int compare(Collection<? extends Comparable> c1, Collection<? extends Comparable> c2) {
    Iterator<? extends Comparable> i1 = c1.iterator();
    Iterator<? extends Comparable> i2 = c2.iterator();
    while (i1.hasNext() && i2.hasNext()) {
      int result = i1.next().compareTo(i2.next());
      if (result != 0) {
        return result;
      }
    }
    return i1.hasNext() ? 1 : (i2.hasNext() ? -1 : 0);
  }
}
