/*
 * Orders plan statistics so that the largest total elapsed time comes first when a list is sorted.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal.dmv;

import java.util.Comparator;

/**
 * Sorts DMVPlanStats by total elapsed time in descending order
 */


public class PlanStatsTotElapsedTimeDescComparator implements Comparator<DMVPlanStats>
  {
    @Override
    public int compare( DMVPlanStats o1, DMVPlanStats o2 )
    {
      final long time1 = o1.getTotalElapsedTime();
      final long time2 = o2.getTotalElapsedTime();

      // Compares the values instead of subtracting them, so very large times cannot overflow the
      // result. For example, 500 against 200 gives -1, putting 500 first, and equal times give 0.
      return (time1 > time2) ? -1
                             : ((time1 < time2) ? 1
                                                : 0);
    }
  }
