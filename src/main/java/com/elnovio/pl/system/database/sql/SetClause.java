/*
 * One UPDATE SET assignment, in which the target column receives the source value expression.
 */
package com.elnovio.pl.system.database.sql;

public interface SetClause extends SelectQueryItem
{
  public ColumnReference getTarget();
  public ValueExpression getSource();
}
