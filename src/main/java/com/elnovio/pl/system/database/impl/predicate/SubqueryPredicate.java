package com.elnovio.pl.system.database.impl.predicate;

import com.elnovio.pl.system.database.impl.TableObjectImpl;

/**
 * A predicate over a subquery on an inner table object.
 */
public interface SubqueryPredicate
{
  public TableObjectImpl getInnerTO();
}
