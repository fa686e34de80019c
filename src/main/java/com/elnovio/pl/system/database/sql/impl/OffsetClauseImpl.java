/*
 * Records how many leading rows a query skips. It has neither a visitor accept method nor a
 * toString override, so it prints in Object's default form.
 */
package com.elnovio.pl.system.database.sql.impl;

import com.elnovio.pl.system.database.sql.OffsetClause;

public class OffsetClauseImpl implements OffsetClause
{
  //==========================================================================
  // members
  //==========================================================================
  private int _offset;


  //==========================================================================
  // constructors
  //==========================================================================
  public OffsetClauseImpl( int offset ) {
    // Any int is accepted, including negative values; nothing is checked here.
    _offset = offset;
  }


  //==========================================================================
  // public methods
  //==========================================================================

  public int getRowOffset() {
    return _offset;
  }
}
