/*
 * Selects columns whose metadata reports them as links; the predicate holds no state, so the
 * INSTANCE object can be shared.
 */
package com.elnovio.pl.system.database.metadata.predicate;

import com.elnovio.pl.system.database.metadata.DBColumnMetadata;

import org.apache.commons.collections.Predicate;

public class ForeignKeyColumnPredicate implements Predicate {
  public static ForeignKeyColumnPredicate INSTANCE = new ForeignKeyColumnPredicate();

  @Override
  public boolean evaluate(Object o) {
    // Input that is not column metadata fails this cast.
    DBColumnMetadata property = (DBColumnMetadata) o;

    return property.isLink();
  }
}
