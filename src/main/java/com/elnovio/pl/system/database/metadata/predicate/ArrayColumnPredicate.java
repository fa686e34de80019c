package com.elnovio.pl.system.database.metadata.predicate;

import com.elnovio.pl.system.internal.InternalMethods;

import gw.entity.IEntityPropertyInfo;
import org.apache.commons.collections.Predicate;

/**
 * Predicate that checks if a db column is for an array relationship
 */
public class ArrayColumnPredicate implements Predicate
{
  public boolean evaluate( Object o )
  {
    // Objects that are not IEntityPropertyInfo return false instead of throwing. The decision
    // rests only on the array flag.
    return o instanceof IEntityPropertyInfo &&
           InternalMethods.asIQueryablePropertyInfoInternal(((IEntityPropertyInfo)o)).isArray();
  }
}
