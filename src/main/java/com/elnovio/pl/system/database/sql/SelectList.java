/*
 * SELECT column list: the selected expressions plus whether DISTINCT is applied.
 */
package com.elnovio.pl.system.database.sql;

import java.util.List;

/**
 * SelectList represents "SELECT column"
 */
public interface SelectList extends SelectClause
{
  public boolean isDistinct();
  public List<SelectExpression> getSelectExpressions();
}
