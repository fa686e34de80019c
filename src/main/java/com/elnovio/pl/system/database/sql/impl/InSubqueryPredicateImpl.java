/*
 * Models a value tested for membership in a subquery: the left value and the subquery are held by
 * the binary predicate base, and a set of subselect options travels alongside. The two-argument
 * constructor supplies a fresh empty option set, so getOptions is non-null on that path.
 */
package com.elnovio.pl.system.database.sql.impl;

import com.elnovio.pl.system.database.query2.ISelectQueryItemVisitor;
import com.elnovio.pl.system.database.sql.InSubqueryPredicate;
import com.elnovio.pl.system.database.sql.QueryExpression;
import com.elnovio.pl.system.database.sql.ValueExpression;

import gw.api.database.SubselectOption;

import java.util.EnumSet;
import java.util.Set;

public class InSubqueryPredicateImpl extends AbstractBinaryPredicate implements InSubqueryPredicate
{
  /**
   * The set passed in is kept by reference, so later changes by its owner are seen here.
   */
  private final Set<SubselectOption> _options;

  //==========================================================================
  // constructors
  //==========================================================================

  public InSubqueryPredicateImpl( ValueExpression left, QueryExpression right )
  {
    this( left, right, EnumSet.noneOf( SubselectOption.class ) );
  }

  public InSubqueryPredicateImpl( ValueExpression left, QueryExpression right, Set<SubselectOption> options )
  {
    super( left, right );
    _options = options;
  }

  //==========================================================================
  // public methods
  //==========================================================================

  public Set<SubselectOption> getOptions()
  {
    return _options;
  }

  public QueryExpression getQuery()
  {
    // The cast holds for values set by the constructors, which accept only a QueryExpression as
    // the right side.
    return (QueryExpression) getRight();
  }

  @Override
  public String toString()
  {
    // Left x with subquery text S renders as "x IN (S)".
    return getLeft() + " IN (" + getQuery() + ")";
  }

  public void accept( ISelectQueryItemVisitor visitor )
  {
    visitor.visit( this );
  }

}
