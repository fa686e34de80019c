/*
 * Maps each SQL comparison operator constant to its symbol text, and toString returns that symbol,
 * so GREAT_THAN_OP prints as > and NOT_EQUAL_OP prints as <>.
 */
package com.elnovio.pl.system.database.sql;

/**
 * ComparisonOperator represents comparison operators like '=', '<>', '<', '>', '<=', '>=' etc.
 */
public enum ComparisonOperator
{
  EQUAL_OP( "=" ),
  NOT_EQUAL_OP( "<>" ),
  LESS_THAN_OP( "<" ),
  LESS_THAN_OR_EQUAL_OP( "<=" ),
  GREAT_THAN_OP( ">" ),
  GREAT_THAN_OR_EQUAL_OP( ">=" ),
  ;

  private String _operator;

  private ComparisonOperator( String operator )
  {
    _operator = operator;
  }

  @Override
  public String toString()
  {
    return _operator;
  }
}
