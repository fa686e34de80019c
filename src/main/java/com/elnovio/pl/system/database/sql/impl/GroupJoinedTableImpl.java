/*
 * Represents a join whose right side is a parenthesised group of relations. The join type and
 * condition come from the inherited join base, while this class owns a growable list of relations
 * and renders them as the type, the space-joined relations in parentheses, then ON and the
 * condition.
 */
package com.elnovio.pl.system.database.sql.impl;

import com.google.common.base.Joiner;
import com.elnovio.pl.system.database.query2.ISelectQueryItemVisitor;
import com.elnovio.pl.system.database.sql.GroupedJoinTable;
import com.elnovio.pl.system.database.sql.Relation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GroupJoinedTableImpl extends AbstractJoinTableReference implements GroupedJoinTable
{
  //==========================================================================
  // members
  //==========================================================================

  List<Relation> _relations;


  //==========================================================================
  // constructors
  //==========================================================================

  public GroupJoinedTableImpl( Relation... relations )
  {
    // Arrays.asList is fixed-size, so the varargs are copied into an ArrayList; without that copy
    // addRelation would throw UnsupportedOperationException. With no arguments the list starts
    // empty.
    _relations = new ArrayList<Relation>( Arrays.asList( relations ) );
  }


  //==========================================================================
  // public methods
  //==========================================================================

  public void addRelation( Relation relation )
  {
    _relations.add( relation );
  }


  public List<Relation> getRelations()
  {
    // Returns the internal list itself, so changes made by a caller alter this join.
    return _relations;
  }

  @Override
  public String toString()
  {
    // With relations r1 and r2 this yields the join type, then " (r1 r2) ON ", then the condition.
    return getJoinType() + " (" + Joiner.on( " " ).join( getRelations() ) + ") ON " + getJoinCondition();
  }

  public void accept( ISelectQueryItemVisitor visitor )
  {
    visitor.visit( this );
  }

}
