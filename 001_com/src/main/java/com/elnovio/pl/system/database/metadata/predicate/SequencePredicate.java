/*
 * Accepts sequence columns whose scalar form names a sequence; a sequence column whose sequence
 * name is null is rejected.
 */
package com.elnovio.pl.system.database.metadata.predicate;

import com.elnovio.pl.system.database.metadata.DBColumnMetadata;

import org.apache.commons.collections.Predicate;

public class SequencePredicate implements Predicate {
  public static final Predicate INSTANCE = new SequencePredicate();

  public boolean evaluate(Object o) {
    return ((DBColumnMetadata) o).isSequence() && ((DBColumnMetadata) o).asScalar().getSequenceName() != null;
  }
}
