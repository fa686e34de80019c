package com.elnovio.pl.system.database.dmv;

import java.util.Comparator;

/**
 * Comparator used to compare two DMVObjectUsage objects using the total usage counts.
 */
class DbObjectTotalUsageStatsComparator implements Comparator {
  @Override
  public int compare( Object o1, Object o2 ) {
    // Both arguments must be DMVObjectUsage instances, otherwise the cast throws
    // ClassCastException.
    long usageCount1 = ((DMVObjectUsage)o1).getTotalUsageCount();
    long usageCount2 = ((DMVObjectUsage)o2).getTotalUsageCount();

    // Sorts in descending order of total usage count; equal counts compare as 0. Explicit
    // comparisons avoid the overflow that subtracting two longs could cause.
    return((usageCount1 > usageCount2) ? -1 : ((usageCount1 < usageCount2) ? 1 : 0));
  }
}
