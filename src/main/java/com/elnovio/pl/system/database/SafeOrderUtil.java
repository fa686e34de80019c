/*
 * Sorts the given list in place with the safe-ordering bean comparator from DatabaseDependencies
 * and returns that same list.
 */
package com.elnovio.pl.system.database;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SafeOrderUtil {
  public static Collection getSafelyOrderedList(List beans) {
    Comparator compare = DatabaseDependencies.getSafeOrderingTypeComparator().getSafeOrderingBeanComparator();
    Collections.sort(beans, compare);
    return beans;
  }
}
