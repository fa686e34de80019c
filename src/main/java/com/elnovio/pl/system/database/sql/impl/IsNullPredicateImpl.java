/*
 * Represents an IS NULL test, keeping its single operand in the unary predicate base and reading
 * it back when printing.
 */
package com.elnovio.pl.system.database.sql.impl;

import com.elnovio.pl.system.database.query2.ISelectQueryItemVisitor;
import com.elnovio.pl.system.database.sql.IsNullPredicate;
import com.elnovio.pl.system.database.sql.ValueExpression;

public class IsNullPredicateImpl extends AbstractUnaryPredicate implements IsNullPredicate
{
  //==========================================================================
  // constructors
  //==========================================================================

  public IsNullPredicateImpl( ValueExpression left )
  {
    super( left );
  }

  @Override
  public String toString()
  {
    // The operand's own toString supplies the left text, so operand text x gives "x IS NULL".
    return getValueExpression() + " IS NULL";
  }

  public void accept( ISelectQueryItemVisitor visitor )
  {
    visitor.visit( this );
  }

}
