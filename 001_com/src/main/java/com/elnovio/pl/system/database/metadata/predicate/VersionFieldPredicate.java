/*
 * Identifies the bean-version column: the column's table must be of a versionable type and its
 * name must equal the BEANVERSION_DYNPROP column name, ignoring case.
 */
package com.elnovio.pl.system.database.metadata.predicate;

import com.elnovio.commons.entity.Versionable;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;

import org.apache.commons.collections.Predicate;

public class VersionFieldPredicate implements Predicate {
  public static final Predicate INSTANCE = new VersionFieldPredicate();

  @Override
  public boolean evaluate(Object o) {
    DBColumnMetadata column = (DBColumnMetadata) o;
    return column.getTable().getType().isVersionable() && Versionable.BEANVERSION_DYNPROP.getColumnName().equalsIgnoreCase(column.getColumnName());
  }
}
