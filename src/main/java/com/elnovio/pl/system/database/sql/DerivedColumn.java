package com.elnovio.pl.system.database.sql;

/**
 * DerivedColumn is used for creating column alias in SELECT statement.
 * For example:
 * <code>id AS aliaseId</code>
 * <code>COUNT( id ) AS countId</code>
 */
public interface DerivedColumn extends SelectExpression
{
  public ValueExpression getColumnExpression();
  /**
   * The name written after AS; the expression may be a column or a function.
   */
  public String getAlias();
}
