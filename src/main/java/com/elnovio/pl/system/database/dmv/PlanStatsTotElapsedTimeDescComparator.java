/*
 * Orders DMVPlanStats by total elapsed time, largest first.
 */
package com.elnovio.pl.system.database.dmv;

import java.util.Comparator;

public class PlanStatsTotElapsedTimeDescComparator
  implements Comparator<DMVPlanStats> 
{
  @Override
  public int compare(DMVPlanStats o1, DMVPlanStats o2) {
    long f1 = o1.getTotalElapsedTime();
    long f2 = o2.getTotalElapsedTime();
      
    // Note reverse order!!
    return f1 > f2 ? -1 : (f1 < f2 ? 1: 0);
  }
}
