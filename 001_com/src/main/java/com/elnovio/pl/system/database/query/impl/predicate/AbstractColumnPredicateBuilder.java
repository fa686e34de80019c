/*
 * Shared base for single-column predicate builders; the left-hand side is always the predicate
 * column's SQL written with appendColumnSQL(true, ...).
 */
package com.elnovio.pl.system.database.query.impl.predicate;

import com.elnovio.pl.system.database.impl.predicate.AbstractColumnPredicate;
import com.elnovio.pl.system.database.query.impl.DBQuerySupport;

public abstract class AbstractColumnPredicateBuilder extends PredicateSQLBuilder
{
  public void appendLHSSQLText(AbstractColumnPredicate predicate, DBQuerySupport dbSupport, StringBuffer sb)
  {
    predicate.getColumn().appendColumnSQL(true, sb);
  }
}
