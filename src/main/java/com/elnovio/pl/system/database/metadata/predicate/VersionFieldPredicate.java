/*
 * Matches the bean-version column of a versionable table by comparing its name, ignoring case,
 * with the Versionable bean-version property's column name.
 */
package com.elnovio.pl.system.database.metadata.predicate;

import com.elnovio.pl.system.database.metadata.DBColumnMetadata;

import entity.Versionable;

import org.apache.commons.collections.Predicate;

public class VersionFieldPredicate implements Predicate
{

  public static final Predicate INSTANCE = new VersionFieldPredicate();

  public boolean evaluate( Object o )
  {
    DBColumnMetadata column = ((DBColumnMetadata) o);
    // The versionable check runs first, so columns of non-versionable tables never reach the name
    // comparison.
    return column.getTable().getType().isVersionable() && Versionable.BEANVERSION_DYNPROP.getColumnName().equalsIgnoreCase( column.getColumnName() );
  }
}
