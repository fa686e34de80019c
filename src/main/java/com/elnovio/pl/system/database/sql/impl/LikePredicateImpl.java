/*
 * Models a LIKE comparison whose right side is a pattern value, with both operands kept by the
 * binary predicate base.
 */
package com.elnovio.pl.system.database.sql.impl;

import com.elnovio.pl.system.database.query2.ISelectQueryItemVisitor;
import com.elnovio.pl.system.database.sql.LikeClauseValue;
import com.elnovio.pl.system.database.sql.LikePredicate;
import com.elnovio.pl.system.database.sql.ValueExpression;

public class LikePredicateImpl extends AbstractBinaryPredicate implements LikePredicate
{
  //==========================================================================
  // constructors
  //==========================================================================

  public LikePredicateImpl( ValueExpression left, LikeClauseValue right )
  {
    super( left, right );
  }

  //==========================================================================
  // public methods
  //==========================================================================

  public com.elnovio.pl.system.database.sql.LikeClauseValue getRight()
  {
    // The override narrows the return type; the cast holds for values set by the constructor,
    // which accepts only a LikeClauseValue.
    return (LikeClauseValue) super.getRight();
  }


  @Override
  public String toString()
  {
    // The keyword is printed in lower case: left x with pattern text p gives "x like p".
    return getLeft() + " like " + getRight();
  }

  public void accept( ISelectQueryItemVisitor visitor )
  {
    visitor.visit( this );
  }

}
