/*
 * Accepts only objects that implement IEntityPropInfoInternal and report themselves as arrays;
 * anything else, including null, evaluates to false.
 */
package com.elnovio.pl.system.database.metadata.predicate;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;

import gw.entity.IEntityPropertyInfo;

import org.apache.commons.collections.Predicate;

public class ArrayColumnPredicate implements Predicate {
  @Override
  public boolean evaluate(Object o) {
    return o instanceof IEntityPropInfoInternal &&
           ((IEntityPropertyInfo) o).isArray();
  }
}
