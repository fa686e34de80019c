package com.elnovio.pl.system.bundle.merge;

import com.elnovio.pl.system.bundle.diff.FieldChangedDiffRow;

import entity.KeyableBean;

/**
 * Stateless strategy that keeps the existing value for every changed field; use the shared
 * INSTANCE.
 */
public class RetainAllOldValuesStrategy implements MergeConflictResolutionStrategy
{

  public static final RetainAllOldValuesStrategy INSTANCE = new RetainAllOldValuesStrategy();

  private RetainAllOldValuesStrategy()
  {
  }

  /**
   * Determine if we want to merge the new values forward or not
   * @param bean - the bean to operate on
   * @param diff - the row to merge forward
   * @return true if we want the new value, false otherwise
   */
  public boolean doMergeNewValueForward(KeyableBean bean, FieldChangedDiffRow diff) {
    // Ignores both arguments, so no field change is ever merged forward.
    return false;
  }

}
