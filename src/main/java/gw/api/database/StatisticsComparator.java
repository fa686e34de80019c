package gw.api.database;

import java.util.Comparator;

/**
  * This is the base comparator to be used with the different statistics classes to sort different
  * statistics objects.
  */
public interface StatisticsComparator extends Comparator {

  /**
    * This returns the description of the statistics that this comparator is sorting on.
    *
    * @return the description of the statistics that this comparator is sorting on
    */
  String getDescription();
}
