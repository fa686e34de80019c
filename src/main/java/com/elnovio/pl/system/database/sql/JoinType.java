package com.elnovio.pl.system.database.sql;

/**
 * Used to describe the type of join used in a join table reference.
 */
public enum JoinType
{
  INNER_JOIN( "INNER" ),
  LEFT_JOIN( "LEFT OUTER" ),
  RIGHT_JOIN( "RIGHT OUTER" ),
  FULL_JOIN( "FULL OUTER" ),
  ;

  private final String _sqlText;

  private JoinType( String sqlText )
  {
    _sqlText = sqlText;
  }

  /**
   * Returns only the join keyword prefix, such as LEFT OUTER; the word JOIN is not included.
   */
  public String getSQLText()
  {
    return _sqlText;
  }
}
