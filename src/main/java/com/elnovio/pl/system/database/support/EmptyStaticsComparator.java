/*
 * Statistics comparator that treats every pair of objects as equal and has an empty description.
 */
package com.elnovio.pl.system.database.support;

import gw.api.database.StatisticsComparator;

public class EmptyStaticsComparator implements StatisticsComparator {

  @Override
  public String getDescription() {
    return "";
  }

  @Override
  public int compare(Object o1, Object o2) {
    return 0;
  }

}
