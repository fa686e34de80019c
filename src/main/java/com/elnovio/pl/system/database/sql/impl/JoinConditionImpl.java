/*
 * Carries the boolean expressions of a join's ON condition, leaving the list to the
 * grouped-expression base shared with HavingClauseImpl and adding only visitor dispatch.
 */
package com.elnovio.pl.system.database.sql.impl;

import com.elnovio.pl.system.database.query2.ISelectQueryItemVisitor;
import com.elnovio.pl.system.database.sql.BooleanExpression;
import com.elnovio.pl.system.database.sql.JoinCondition;

import java.util.List;

public class JoinConditionImpl extends AbstractGroupedBooleanExpressions implements JoinCondition
{
  //==========================================================================
  // constructors
  //==========================================================================

  public JoinConditionImpl( List<BooleanExpression> expressions )
  {
    super( expressions );
  }


  //==========================================================================
  // public methods
  //==========================================================================

  public void accept( ISelectQueryItemVisitor visitor )
  {
    // Overload resolution uses the static type JoinConditionImpl, so the most specific visit
    // method applicable to it is called.
    visitor.visit( this );
  }

}
