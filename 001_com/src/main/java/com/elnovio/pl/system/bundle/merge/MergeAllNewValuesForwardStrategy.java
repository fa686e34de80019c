/*
 * Stateless merge policy that settles every field conflict by keeping the new value. The
 * constructor is private, so INSTANCE is the only object.
 */
package com.elnovio.pl.system.bundle.merge;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.system.bundle.diff.FieldChangedDiffRow;

/**
 * Conflict-resolution strategy that always merges the new value forward.
 */
public class MergeAllNewValuesForwardStrategy implements MergeConflictResolutionStrategy {

  public static final MergeAllNewValuesForwardStrategy INSTANCE = new MergeAllNewValuesForwardStrategy();

  private MergeAllNewValuesForwardStrategy() {
  }

  public boolean doMergeNewValueForward(KeyableBean bean, FieldChangedDiffRow fieldChange) {
    // Both arguments are ignored, so the answer never depends on the bean or the change.
    return true;    
  }

}
