/*
 * Immutable pair of a size and a count; DESCENDING_SIZE orders pairs by count, largest count
 * first.
 */
package com.elnovio.pl.system.database.datamodel.datadistribution;

import java.io.Serializable;
import java.util.Comparator;

public class SizeCountPair implements Serializable {
  private int _size;
  private int _count;

  static public final Comparator<SizeCountPair> DESCENDING_SIZE = new DescendingCountComparator();

  public SizeCountPair(int size, int count) {

    _size = size;
    _count = count;
  }

  public int getSize() {
    return _size;
  }

  public int getCount() {
    return _count;
  }

  static private class DescendingCountComparator implements Comparator<SizeCountPair>, Serializable {
    public int compare(SizeCountPair o1, SizeCountPair o2) {
      // Subtracts the counts: counts 5 and 3 give 3 - 5 = -2, so the pair with count 5 comes
      // first.
      return o2.getCount() - o1.getCount();
    }
  }

}
