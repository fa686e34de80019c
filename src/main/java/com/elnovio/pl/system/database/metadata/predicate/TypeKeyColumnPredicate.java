/*
 * Selects columns whose metadata flags them as typekey columns; the predicate holds no state, so
 * the INSTANCE object can be shared.
 */
package com.elnovio.pl.system.database.metadata.predicate;

import com.elnovio.pl.system.database.metadata.DBColumnMetadata;

import org.apache.commons.collections.Predicate;

public class TypeKeyColumnPredicate implements Predicate {
  public static TypeKeyColumnPredicate INSTANCE = new TypeKeyColumnPredicate();

  @Override
  public boolean evaluate(Object o) {
    DBColumnMetadata property = (DBColumnMetadata) o;
    return property.isTypekey();
  }
}
