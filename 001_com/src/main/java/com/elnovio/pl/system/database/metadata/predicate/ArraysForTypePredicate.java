/*
 * Matches array properties owned by exactly the type given at construction, compared by identity,
 * so subtypes do not match.
 */
package com.elnovio.pl.system.database.metadata.predicate;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

import org.apache.commons.collections.Predicate;

public class ArraysForTypePredicate implements Predicate {
  private IEntityType _type;

  public ArraysForTypePredicate(IEntityType type) {
    _type = type;
  }

  @Override
  public boolean evaluate(Object o) {
    // Input that is not a property info fails this cast.
    IEntityPropertyInfo column = (IEntityPropertyInfo)o;

    return column.isArray() && column.getOwnersType() == _type;
  }
}
