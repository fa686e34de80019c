/*
 * Stateless merge policy that settles every field conflict by keeping the old value. It ignores
 * both arguments, and the private constructor makes INSTANCE the only object.
 */
package com.elnovio.pl.system.bundle.merge;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.system.bundle.diff.FieldChangedDiffRow;

/**
 * Conflict-resolution strategy that always retains the old value.
 */
public class RetainAllOldValuesStrategy implements MergeConflictResolutionStrategy {

  public static final RetainAllOldValuesStrategy INSTANCE = new RetainAllOldValuesStrategy();

  private RetainAllOldValuesStrategy() {
  }

  public boolean doMergeNewValueForward(KeyableBean bean, FieldChangedDiffRow fieldChange) {
    return false;
  }

}
