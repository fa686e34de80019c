/*
 * Carries the boolean expressions of a HAVING clause; the list is handed to the grouped-expression
 * base class, and this type adds only visitor dispatch.
 */
package com.elnovio.pl.system.database.sql.impl;

import com.elnovio.pl.system.database.query2.ISelectQueryItemVisitor;
import com.elnovio.pl.system.database.sql.BooleanExpression;
import com.elnovio.pl.system.database.sql.HavingClause;

import java.util.List;

public class HavingClauseImpl extends AbstractGroupedBooleanExpressions implements HavingClause
{
  //==========================================================================
  // constructors
  //==========================================================================

  public HavingClauseImpl( List<BooleanExpression> expressions )
  {
    super( expressions );
  }

  //==========================================================================
  // public methods
  //==========================================================================


  public void accept( ISelectQueryItemVisitor visitor )
  {
    // Overload resolution uses the static type HavingClauseImpl, so the most specific visit method
    // applicable to it is called.
    visitor.visit( this );
  }

}
