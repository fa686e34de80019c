/*
 * Represents an IS NOT NULL test, keeping the single operand in the unary predicate base and
 * reading it back through getValueExpression when printing.
 */
package com.elnovio.pl.system.database.sql.impl;

import com.elnovio.pl.system.database.query2.ISelectQueryItemVisitor;
import com.elnovio.pl.system.database.sql.IsNotNullPredicate;
import com.elnovio.pl.system.database.sql.ValueExpression;

public class IsNotNullPredicateImpl extends AbstractUnaryPredicate implements IsNotNullPredicate
{
  //==========================================================================
  // constructors
  //==========================================================================

  public IsNotNullPredicateImpl( ValueExpression left )
  {
    super( left );
  }

  @Override
  public String toString()
  {
    // The operand's own toString supplies the left text, so operand text x gives "x IS NOT NULL".
    return getValueExpression() + " IS NOT NULL";
  }

  public void accept( ISelectQueryItemVisitor visitor )
  {
    visitor.visit( this );
  }

}
