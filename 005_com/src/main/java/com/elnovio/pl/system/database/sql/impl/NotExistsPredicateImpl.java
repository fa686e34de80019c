package com.elnovio.pl.system.database.sql.impl;

import com.elnovio.pl.system.database.query2.ISelectQueryItemVisitor;
import com.elnovio.pl.system.database.sql.NotExistsPredicate;
import com.elnovio.pl.system.database.sql.QueryExpression;

/**
 * NOT EXISTS test on a subquery, stored as the superclass's single value expression.
 */
public class NotExistsPredicateImpl extends AbstractUnaryPredicate implements NotExistsPredicate
{
  //==========================================================================
  // constructors
  //==========================================================================

  public NotExistsPredicateImpl( QueryExpression valueExpression )
  {
    super( valueExpression );
  }

  public QueryExpression getQuery()
  {
    // The cast holds because the constructor accepts only a QueryExpression.
    return (QueryExpression) getValueExpression();
  }

  @Override
  public String toString()
  {
    // Subquery q renders as "NOT EXISTS (q)".
    return "NOT EXISTS (" + getQuery() + ")";
  }

  public void accept( ISelectQueryItemVisitor visitor )
  {
    visitor.visit( this );
  }

}
