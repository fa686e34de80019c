/*
 * Sorts a list using a key that precalculateComparisonData computes once for each element. Each
 * element is wrapped with its key, and the wrappers are sorted by a comparator that looks only at
 * the keys. The elements are then unwrapped in sorted order. An ArrayList is worked on in place,
 * while any other list is sorted as a copy and written back by index.
 */
package com.elnovio.pl.system.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TwoPassSorter {
  public static void sort(List list, TwoPassComparator comparator) {
    int listSize = list.size();
    if (listSize <= 1) {
      return;
    }
    // An ArrayList is used directly, so it briefly holds TwoPassEntry wrappers instead of the
    // caller's elements until the revert loop runs.
    List copy = list instanceof ArrayList ? list : new ArrayList(list);

    // Precalculate data for each entry in the list, converting the list in-place
    for (int i = 0; i < listSize; i++) {
      Object object = copy.get(i);
      // Each key is computed exactly once per element, rather than once per comparison during the
      // sort.
      TwoPassComparator.TwoPassComparisonData comparisonData = comparator.precalculateComparisonData(object);
      TwoPassEntry entry = new TwoPassEntry(object, comparisonData);
      copy.set(i, entry);
    }

    // Sort the List of TwoPassEntries using the specified comparator
    Collections.sort(copy, new EntryComparator(comparator));

    // Revert to original objects
    for (int i = 0; i < listSize; i++) {
      TwoPassEntry entry = (TwoPassEntry) copy.get(i);
      copy.set(i, entry.getObject());
    }

    // Finally rearrange original list
    if (list != copy) {
      // This runs only for input that is not an ArrayList, and it copies the sorted order back
      // with set.
      for (int i = 0; i < listSize; i++) {
        list.set(i, copy.get(i));
      }
    }
  }

  private static class TwoPassEntry {
    private Object _object;
    private TwoPassComparator.TwoPassComparisonData _comparisonData;

    public TwoPassEntry(Object object, TwoPassComparator.TwoPassComparisonData comparisonData) {
      _object = object;
      _comparisonData = comparisonData;
    }

    public Object getObject() {
      return _object;
    }

    public TwoPassComparator.TwoPassComparisonData getComparisonData() {
      return _comparisonData;
    }
  }

  private static class EntryComparator implements Comparator {
    TwoPassComparator _twoPassComparator;

    public EntryComparator(TwoPassComparator twoPassComparator) {
      _twoPassComparator = twoPassComparator;
    }

    public int compare(Object o1, Object o2) {
      TwoPassEntry entry1 = (TwoPassEntry) o1;
      TwoPassEntry entry2 = (TwoPassEntry) o2;
      return _twoPassComparator.compare(entry1.getComparisonData(), entry2.getComparisonData());
    }
  }
}
