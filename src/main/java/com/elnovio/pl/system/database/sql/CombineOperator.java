package com.elnovio.pl.system.database.sql;

/**
 * CombineOperator is used in CombinedSelectQuery to combine two component SELECT statements together.
 */
public enum CombineOperator
{
  INTERSECT( "INTERSECT" ),
  UNION( "UNION" ),
  /**
   * toString yields the SQL keyword, so UNION_ALL renders as the two words UNION ALL.
   */
  UNION_ALL( "UNION ALL" );

  private String _operator;

  private CombineOperator( String operator )
  {
    _operator = operator;
  }

  @Override
  public String toString()
  {
    return _operator;
  }
}
