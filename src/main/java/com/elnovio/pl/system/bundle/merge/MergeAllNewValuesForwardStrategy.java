package com.elnovio.pl.system.bundle.merge;

import com.elnovio.pl.system.bundle.diff.FieldChangedDiffRow;

import entity.KeyableBean;

/**
 * Stateless strategy that takes the incoming value for every changed field, whatever the bean or
 * diff row; use the shared INSTANCE.
 */
public class MergeAllNewValuesForwardStrategy implements com.elnovio.pl.system.bundle.merge.MergeConflictResolutionStrategy
{

  public static final MergeAllNewValuesForwardStrategy INSTANCE = new MergeAllNewValuesForwardStrategy();

  private MergeAllNewValuesForwardStrategy()
  {
  }

  /**
   * Determine if we want to merge the new values forward or not
   * @param bean - the bean to operate on
   * @param diff - the row to merge forward
   * @return true if we want the new value, false otherwise
   */
  public boolean doMergeNewValueForward(KeyableBean bean, FieldChangedDiffRow diff) {
    // Ignores both arguments, so every field change is merged forward.
    return true;
  }

}
