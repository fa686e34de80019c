/*
 * Models a two-sided join between a left and a right relation, with the join type set through the
 * inherited join base in the constructor. Its printed form covers only the join type, the right
 * relation and the condition.
 */
package com.elnovio.pl.system.database.sql.impl;

import com.elnovio.pl.system.database.query2.ISelectQueryItemVisitor;
import com.elnovio.pl.system.database.sql.JoinType;
import com.elnovio.pl.system.database.sql.JoinedTable;
import com.elnovio.pl.system.database.sql.Relation;

public class JoinedTableImpl extends AbstractJoinTableReference implements JoinedTable
{
  //==========================================================================
  // members
  //==========================================================================

  private Relation _left;
  private Relation _right;


  //==========================================================================
  // constructors
  //==========================================================================

  public JoinedTableImpl( Relation left, JoinType joinType, Relation right )
  {
    // The join type goes through the base class setter, while both relations are held in this
    // class.
    setJoinType( joinType );
    _left = left;
    _right = right;
  }


  //==========================================================================
  // public methods
  //==========================================================================


  public Relation getLeft()
  {
    return _left;
  }

  public Relation getRight()
  {
    return _right;
  }


  @Override
  public String toString()
  {
    // The left relation is not printed: join type J, right relation R and condition C give "J R ON
    // C".
    return getJoinType() + " " + getRight() + " ON " + getJoinCondition();
  }

  public void accept( ISelectQueryItemVisitor visitor )
  {
    visitor.visit( this );
  }

}
