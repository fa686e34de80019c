/*
 * Returns a value distribution's date bins sorted by start day offset, with ties broken on end day
 * offset.
 */
package com.elnovio.pl.domain.database.impl;

import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;

import entity.DateBinnedDDDateBin;
import entity.DateBinnedDDValue;

import java.util.Arrays;
import java.util.Comparator;

@SuppressWarnings("serial")
public class DateBinnedDDValueImpl extends AbstractKeyableBeanProxy implements DateBinnedDDValueInternalMethods {

    public DateBinnedDDValueImpl(DateBinnedDDValue owner)
    {
        super(owner);
    }

    protected DateBinnedDDValue getOwner()
    {
        return (DateBinnedDDValue) super.getOwner();
    }

    /**
     * @return an array of the date bins in order by start date
     */
    @SuppressWarnings("unchecked")
    public DateBinnedDDDateBin[] getDateBinsOrderedByStartDate() {
      // The array obtained from the owner is sorted in place, and that same array reference is
      // what the method returns.
      DateBinnedDDDateBin[] dateBins = getOwner().getDateBins();
      Arrays.sort(dateBins, new Comparator()
      {
        public int compare(Object o1, Object o2)
        {
          DateBinnedDDDateBin bin1 = (DateBinnedDDDateBin) o1;
          DateBinnedDDDateBin bin2 = (DateBinnedDDDateBin) o2;
          // Bins with equal starts order by end, so (0,30) precedes (0,60); unequal starts decide
          // alone, so (-60,-30) precedes (0,30).
          int result = bin1.getStartDays().compareTo(bin2.getStartDays());
          if (result != 0) return result;
          return bin1.getEndDays().compareTo(bin2.getEndDays());
        }});
      return dateBins;
    }

}
