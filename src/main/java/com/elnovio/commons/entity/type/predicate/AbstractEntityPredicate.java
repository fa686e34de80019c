/*
 * Passes entity types that are abstract; the argument must be an IEntityType. The private
 * constructor makes INSTANCE the single shared instance.
 */
package com.elnovio.commons.entity.type.predicate;

import gw.entity.IEntityType;

import org.apache.commons.collections.Predicate;

public class AbstractEntityPredicate implements Predicate
{
  public static final Predicate INSTANCE = new AbstractEntityPredicate();

  public boolean evaluate( Object object )
  {
    return ( (IEntityType) object ).isAbstract();
  }

  private AbstractEntityPredicate()
  {
  }
}
