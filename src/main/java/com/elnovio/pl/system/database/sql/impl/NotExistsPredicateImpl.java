/*
 * Models a NOT EXISTS test on a subquery: the subquery is stored as the operand of the unary
 * predicate base and read back with a cast, and subselect options are carried beside it,
 * defaulting to an empty set.
 */
package com.elnovio.pl.system.database.sql.impl;

import com.elnovio.pl.system.database.query2.ISelectQueryItemVisitor;
import com.elnovio.pl.system.database.sql.NotExistsPredicate;
import com.elnovio.pl.system.database.sql.QueryExpression;

import gw.api.database.SubselectOption;

import java.util.EnumSet;
import java.util.Set;

public class NotExistsPredicateImpl extends AbstractUnaryPredicate implements NotExistsPredicate
{
  /**
   * Kept by reference exactly as passed to the constructor.
   */
  private final Set<SubselectOption> _options;
  //==========================================================================
  // constructors
  //==========================================================================

  public NotExistsPredicateImpl( QueryExpression valueExpression )
  {
    this( valueExpression, EnumSet.noneOf( SubselectOption.class ) );
  }

  public NotExistsPredicateImpl( QueryExpression valueExpression, Set<SubselectOption> options )
  {
    super( valueExpression );
    _options = options;
  }

  public Set<SubselectOption> getOptions()
  {
    return _options;
  }

  public QueryExpression getQuery()
  {
    // The cast holds because both constructors accept only a QueryExpression as operand.
    return (QueryExpression) getValueExpression();
  }

  @Override
  public String toString()
  {
    // Subquery text S renders as "NOT EXISTS (S)".
    return "NOT EXISTS (" + getQuery() + ")";
  }

  public void accept( ISelectQueryItemVisitor visitor )
  {
    visitor.visit( this );
  }

}
