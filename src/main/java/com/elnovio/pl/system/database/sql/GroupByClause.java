/*
 * Holds the field expressions that a GROUP BY clause groups on.
 */
package com.elnovio.pl.system.database.sql;

import java.util.List;

public interface GroupByClause extends SelectQueryItem
{
  public List<? extends FieldExpression>  getColumns();
}
