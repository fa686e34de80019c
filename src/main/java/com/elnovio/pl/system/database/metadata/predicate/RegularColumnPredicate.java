/*
 * Treats any column that is not an array as regular; the static isRegularField lets
 * RegularColumnsForTypePredicate apply the same test.
 */
package com.elnovio.pl.system.database.metadata.predicate;

import com.elnovio.pl.system.database.metadata.DBColumnMetadata;

import org.apache.commons.collections.Predicate;

public class RegularColumnPredicate implements Predicate {
  @Override
  public boolean evaluate(Object o) {
    DBColumnMetadata property = (DBColumnMetadata) o;
    return isRegularField(property);
  }

  public static boolean isRegularField( DBColumnMetadata property) {
    return !property.isArray();
  }

}
