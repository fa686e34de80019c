package com.elnovio.pl.system.database.sql;

/**
 * QueryExpression is the base interface for any SQL statements which returns a value.
 * For example, the SELECT statement is one of the query statements.
 */
public interface QueryExpression extends ValueExpression
{
  /**
   * A LIMIT clause limits the number of records returned by the SELECT statement.
   * @return the LIMIT clause, or null if none is provided.
   */
  public LimitClause getLimitClause();

  /**
   * An OFFSET clause skips specified number of records from the beginning of the result set returned by the SELECT statement.
   * The OFFSET and LIMIT clause are usually used to implement browse in database.
   * @see QueryExpression#getLimitClause()
   * @return the OFFSET clause, or null if none is provided.
   */
  public OffsetClause getOffsetClause();

  /**
   * @return The query is a select from a series of concrete tables instead of a single statement.
   */
  public boolean isComponentQuery();
}
