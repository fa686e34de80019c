package com.elnovio.pl.system.bundle.merge;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.system.bundle.diff.FieldChangedDiffRow;

/**
 * Strategy for resolving merge conflicts between bundles.
 */
public interface MergeConflictResolutionStrategy {

  /**
   * Decides whether a field change in the new bundle should be merged forward, keeping the new
   * value instead of the old value.
   * @param o the bean to which the field change applies
   * @param fieldChange the field change to be applied
   * @return true if the new value should be merged forward, false if the old value should be kept. 
   */
  public boolean doMergeNewValueForward(KeyableBean o, FieldChangedDiffRow fieldChange);

}
