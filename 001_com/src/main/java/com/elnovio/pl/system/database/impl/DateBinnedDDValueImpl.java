/*
 * Returns a value's date bins sorted by start offset; everything else comes from the generated
 * stub.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.pl.system.database.DateBinnedDDDateBin;
import com.elnovio.pl.system.database.DateBinnedDDValue;
import com.elnovio.pl.system.database.gen.DateBinnedDDValueStub;

import java.util.Arrays;
import java.util.Comparator;

@SuppressWarnings({"SerializableClassWithUnconstructableAncestor"})
public class DateBinnedDDValueImpl extends DateBinnedDDValueStub implements DateBinnedDDValue
{
	public DateBinnedDDDateBin[] getDateBinsOrderedByStartDate()
	{
		DateBinnedDDDateBin[] dateBins = getDateBins();
		// Sorts the array from getDateBins() in place, ascending by start days, on every call
		// without caching. Offsets -30, 0 and 30 therefore come out in that order.
		Arrays.sort(dateBins, new Comparator()
				{
					public int compare(Object o1, Object o2)
					{
						return ((DateBinnedDDDateBin) o1).getStartDays().compareTo(((DateBinnedDDDateBin) o2).getStartDays());
					}
				});
		return dateBins;
	}
}
