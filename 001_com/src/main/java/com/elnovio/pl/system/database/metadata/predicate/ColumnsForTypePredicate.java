/*
 * Selects columns whose owner list contains the given type or a supertype of it, excluding denorm
 * scalar columns.
 */
package com.elnovio.pl.system.database.metadata.predicate;

import com.elnovio.pl.system.database.metadata.DBColumnMetadata;

import gw.entity.IEntityType;

import org.apache.commons.collections.Predicate;

public class ColumnsForTypePredicate implements Predicate{
  private IEntityType _type;

  public ColumnsForTypePredicate(IEntityType type) {
    _type = type;
  }

  public boolean evaluate(Object o) {
    DBColumnMetadata column = (DBColumnMetadata)o;
    
    // Denorm scalar columns are rejected before any owner is checked.
    if (column.isScalar() && column.asScalar().isDenorm()) {
      return false;
    }
    IEntityType[] types = column.getOwnersIntrinsicType();
    for (int i = 0; i < types.length; i++) {
      IEntityType type = types[i];
      // Any owner assignable from the given type suffices; an empty owner array falls through to
      // false.
      if (type.isAssignableFrom(_type)) {
        return true;
      }
    }
    return false;
  }
}
