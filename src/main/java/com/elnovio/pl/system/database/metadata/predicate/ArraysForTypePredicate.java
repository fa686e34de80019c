package com.elnovio.pl.system.database.metadata.predicate;

import com.elnovio.pl.system.internal.InternalMethods;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import org.apache.commons.collections.Predicate;

/**
 * Predicate that checks if a db column holds an array that is based on a specific type
 */
public class ArraysForTypePredicate implements Predicate
{
  private IEntityType _type;

  public ArraysForTypePredicate( IEntityType type)
  {
    this._type = type;
  }

  public boolean evaluate( Object o )
  {
    // Unlike ArrayColumnPredicate, any other kind of object throws ClassCastException here.
    IEntityPropertyInfo column = (IEntityPropertyInfo)o;
    // The owner type is compared by identity, so a subtype or supertype of _type does not match.
    return InternalMethods.asIQueryablePropertyInfoInternal(column).isArray() &&
           column.getOwnersType_Entity() == _type;
  }
}
