/*
 * Returns this distribution's size/count pairs ordered by size or by count; each method sorts the
 * array from getArraySizeCntDDs in place and returns that same array.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.pl.system.database.ArrayDataDist;
import com.elnovio.pl.system.database.ArraySizeCntDD;
import com.elnovio.pl.system.database.gen.ArrayDataDistStub;

import java.util.Arrays;
import java.util.Comparator;

public class ArrayDataDistImpl extends ArrayDataDistStub implements ArrayDataDist
{
  public ArraySizeCntDD[] getPairsSortedBySizeAscending()
  {
    ArraySizeCntDD[] arraySizeCntDDs = getArraySizeCntDDs();
    Arrays.sort(arraySizeCntDDs,new Comparator()
      {
      public int compare(Object o1, Object o2)
      {
        // Ascending by the natural order of the size values.
        return ((ArraySizeCntDD) o1).getDistSize().compareTo(((ArraySizeCntDD)o2).getDistSize());
      }
      }
    );
    return arraySizeCntDDs;
  }

  public ArraySizeCntDD[] getPairsSortedByCountDescending()
  {
    ArraySizeCntDD[] arraySizeCntDDs = getArraySizeCntDDs();
    Arrays.sort(arraySizeCntDDs, new Comparator()
      {
        public int compare(Object o1, Object o2)
        {
          int i1 = ((ArraySizeCntDD) o1).getDistCount();
          int i2 = ((ArraySizeCntDD) o2).getDistCount();
          // Higher counts come first: counts 3, 7, 5 come out 7, 5, 3; ties keep their earlier
          // order because Arrays.sort is stable for objects.
          return i1 == i2 ? 0 : (i1 > i2 ? -1 : 1);
        }
      }
    );
    return arraySizeCntDDs;
  }
}
