package com.elnovio.pl.system.bundle.merge;

import com.elnovio.pl.system.bundle.diff.FieldChangedDiffRow;

import entity.KeyableBean;

/**
 * Decides per changed field whether a merge keeps the new value or the existing one.
 */
public interface MergeConflictResolutionStrategy
{

  /**
   * Determine if we want to merge the new values forward or not
   * @param bean - the bean to operate on
   * @param diff - the row to merge forward
   * @return true if we want the new value, false otherwise
   */
  boolean doMergeNewValueForward(KeyableBean bean, FieldChangedDiffRow diff);

}
