/*
 * Selects non-array columns owned directly by the given type, applying RegularColumnPredicate's
 * test first and then scanning the column's owner types.
 */
package com.elnovio.pl.system.database.metadata.predicate;

import com.elnovio.pl.system.database.metadata.DBColumnMetadata;

import gw.entity.IEntityType;

import org.apache.commons.collections.Predicate;

public class RegularColumnsForTypePredicate implements Predicate {
  private IEntityType _type;

  public RegularColumnsForTypePredicate(IEntityType type) {
    _type = type;
  }

  @Override
  public boolean evaluate(Object o) {
    DBColumnMetadata column = (DBColumnMetadata) o;
    if (!RegularColumnPredicate.isRegularField(column)) {
      return false;
    }
    IEntityType[] types = ((DBColumnMetadata) o).getOwnersIntrinsicType();
    for (int i = 0; i < types.length; i++) {
      IEntityType type = types[i];
      // Identity match only, so unlike ColumnsForTypePredicate a column owned by a supertype does
      // not qualify.
      if (type == _type) {
        return true;
      }
    }
    return false;
  }
}
