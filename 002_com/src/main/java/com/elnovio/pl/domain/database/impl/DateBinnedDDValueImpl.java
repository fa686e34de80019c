/*
 * Sorts a value's date bins by start days, breaking ties by end days, for callers that need the
 * bins in order.
 */
package com.elnovio.pl.domain.database.impl;

import com.elnovio.pl.domain.database.gen.DateBinnedDDValueStub;

import entity.DateBinnedDDDateBin;

import java.util.Arrays;
import java.util.Comparator;

public class DateBinnedDDValueImpl extends DateBinnedDDValueStub implements DateBinnedDDValueInternal {

  public DateBinnedDDValueImpl() {
    super();
  }

  public DateBinnedDDDateBin[] getDateBinsOrderedByStartDate() {
    DateBinnedDDDateBin[] dateBins = getDateBins();
    // Arrays.sort orders the array that getDateBins() returns in place, and that same array is
    // returned. Bins with start and end (0,30), (0,10), (31,60) come back as (0,10), (0,30),
    // (31,60). The object sort is stable, so bins that are equal on both fields keep their
    // original order.
    Arrays.sort(dateBins,
            new Comparator() {
              public int compare(Object o1, Object o2) {
                DateBinnedDDDateBin bin1 = (DateBinnedDDDateBin) o1;
                DateBinnedDDDateBin bin2 = (DateBinnedDDDateBin) o2;
                int result = bin1.getStartDays().compareTo(bin2.getStartDays());
                if (result != 0) {
                  return result;
                }
                return bin1.getEndDays().compareTo(bin2.getEndDays());
              }
            });

    return dateBins;
  }

}
