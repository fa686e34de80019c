/*
 * Gives internal callers the owner's size/count pairs in one of two orders. Each method fetches
 * the pair array from the wrapped ArrayDataDist, sorts it with an anonymous comparator and returns
 * that same array object.
 */
package com.elnovio.pl.domain.database.impl;

import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;

import entity.ArrayDataDist;
import entity.ArraySizeCntDD;

import java.util.Arrays;
import java.util.Comparator;

public class ArrayDataDistImpl extends AbstractKeyableBeanProxy implements ArrayDataDistInternalMethods {

  public ArrayDataDistImpl(ArrayDataDist owner) {
    super(owner);
  }

  @Override
  protected ArrayDataDist getOwner() {
    return (ArrayDataDist) super.getOwner();
  }

  public ArraySizeCntDD[] getPairsSortedBySizeAscending() {
    final ArraySizeCntDD[] arraySizeCntDDs = getOwner().getArraySizeCntDDs();
    // Orders pairs by ascending size through compareTo on the size values, so every pair needs a
    // non-null size.
    Arrays.sort(arraySizeCntDDs, new Comparator() {
      public int compare(Object o1, Object o2) {
        return ( (ArraySizeCntDD) o1).getDistSize().compareTo(( (ArraySizeCntDD) o2).getDistSize());
      }
    });

    return arraySizeCntDDs;
  }

  public ArraySizeCntDD[] getPairsSortedByCountDescending() {
    final ArraySizeCntDD[] arraySizeCntDDs = getOwner().getArraySizeCntDDs();
    Arrays.sort(arraySizeCntDDs, new Comparator() {
      public int compare(Object o1, Object o2) {
        final int count1 = ( (ArraySizeCntDD) o1).getDistCount();
        final int count2 = ( (ArraySizeCntDD) o2).getDistCount();
        // Higher counts sort first, so counts 5, 9, 2 come back as 9, 5, 2; equal counts return 0
        // and keep their relative order because Arrays.sort on objects is stable.
        return count1 == count2 ? 0 : (count1 > count2 ? -1 : 1);
      }
    });

    return arraySizeCntDDs;
  }
}
