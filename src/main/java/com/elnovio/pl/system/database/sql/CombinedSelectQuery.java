package com.elnovio.pl.system.database.sql;

/**
  CombinedSelectQuery is for combining two component SELECT statements together using UNION, UNION ALL or INTERSECT.  The UNION
  and INTERSECT syntax are:

  select_statement
  UNION
  select_statement
  ...

  select_statement
  INTERSECT
  select_statement
  ...

  This interface defines how two sub-statements should be combined together using a combine operator, and then how
  the LIMIT clause and associated items (OFFSET, ORDER BY ...) are applied on top of this combined component queries.
 */
public interface CombinedSelectQuery extends QueryExpression, SelectQueryItem
{
  /**
   * The left-side statement of a combine operator.
   */
  public QueryExpression getLeftComponentQuery();

  /**
   * The combine operator like UNION, UNION ALL and INTERSECT are used
   * to combine two select statements.
   */
  public CombineOperator getCombineOperator();

  /**
   * The right-side statement of a combine operator.
   */
  public QueryExpression getRightComponentQuery();
}
