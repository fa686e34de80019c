/*
 * Adds to the generated GenericGroupDataDist stub a view of its count entries ordered by group
 * size.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.pl.system.database.GenericGroupCountDataDist;
import com.elnovio.pl.system.database.GenericGroupDataDist;
import com.elnovio.pl.system.database.gen.GenericGroupDataDistStub;

import java.util.Arrays;
import java.util.Comparator;

public class GenericGroupDataDistImpl extends GenericGroupDataDistStub implements GenericGroupDataDist {
  /**
   * Sorts the array from getGenericGroupCountDataDists in place, ascending by getGroupSize, and
   * returns that same array; a null group size can throw NullPointerException in compareTo.
   */
  public GenericGroupCountDataDist[] getGenericGroupCountDataDistsOrderedBySize() {
    GenericGroupCountDataDist[] vgcs = getGenericGroupCountDataDists();
    Arrays.sort(vgcs, new Comparator() {
      public int compare(Object o1, Object o2) {
        return ((GenericGroupCountDataDist) o1).getGroupSize().compareTo(((GenericGroupCountDataDist) o2).getGroupSize());
      }
    });
    return vgcs;
  }

}
