package com.elnovio.pl.system.util;

/**
 * A comparator used to pre-calculate sort keys
 * before the comparison begins.  Sometimes it is expensive to calculate logical
 * "sort keys" for a set of objects, but easy to perform comparisons once those
 * keys have been calculated.
 */
public interface TwoPassComparator {
   public interface TwoPassComparisonData {
   }

   /**
    * Called once per object. compare receives its result, never the object itself.
    */
   TwoPassComparisonData precalculateComparisonData(Object obj);

   int compare(TwoPassComparisonData comp1, TwoPassComparisonData comp2);
}
