package com.elnovio.pl.system.database.sql.impl;

import com.elnovio.pl.system.database.query2.ISelectQueryItemVisitor;
import com.elnovio.pl.system.database.sql.NotInSubqueryPredicate;
import com.elnovio.pl.system.database.sql.QueryExpression;
import com.elnovio.pl.system.database.sql.ValueExpression;

/**
 * NOT IN predicate whose right side is a subquery.
 */
public class NotInSubqueryPredicateImpl extends AbstractBinaryPredicate implements NotInSubqueryPredicate
{
  //==========================================================================
  // constructors
  //==========================================================================

  public NotInSubqueryPredicateImpl( ValueExpression left, QueryExpression right )
  {
    super( left, right );
  }

  //==========================================================================
  // public methods
  //==========================================================================

  public QueryExpression getQuery()
  {
    // The cast holds as long as the right side is the QueryExpression given to the constructor.
    return (QueryExpression) getRight();
  }

  @Override
  public String toString()
  {
    // Renders as the left value, " NOT IN (", the subquery text, then ")".
    return getLeft() + " NOT IN (" + getQuery() + ")";
  }

  public void accept( ISelectQueryItemVisitor visitor )
  {
    visitor.visit( this );
  }

}
