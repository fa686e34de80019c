/*
 * Records how many rows a query may return. Unlike most clause types in this package it has no
 * visitor accept method, and its string form is "limit(n)".
 */
package com.elnovio.pl.system.database.sql.impl;

import com.elnovio.pl.system.database.sql.LimitClause;

public class LimitClauseImpl implements LimitClause
{
  //==========================================================================
  // members
  //==========================================================================
  private int _numberOfRecords;


  //==========================================================================
  // constructors
  //==========================================================================
  public LimitClauseImpl( int numberOfRecords ) {
    // Any int is stored, including zero and negative numbers; nothing is checked here.
    _numberOfRecords = numberOfRecords;
  }


  //==========================================================================
  // public methods
  //==========================================================================

  public int getNumberOfRecords() {
    return _numberOfRecords;
  }


  @Override
  public String toString()
  {
    // For 25 records this returns "limit(25)".
    return "limit(" + getNumberOfRecords() + ")";
  }
}
