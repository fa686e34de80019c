/*
 * Pairs one sort column with its ascending or descending direction.
 */
package com.elnovio.pl.system.database.sql;

public interface OrderExpression extends SelectQueryItem
{
  public SortColumn getColumn();
  public SortDirection getSortDirection();
}
