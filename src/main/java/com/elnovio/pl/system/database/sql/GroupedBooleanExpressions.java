package com.elnovio.pl.system.database.sql;

import java.util.List;

/**
 * This class represents a collection of boolean expressions joined by logical operators (e.g. AND and OR)
 */
public interface GroupedBooleanExpressions extends BooleanExpression
{
  /**
   * Whether these expressions are joined by AND or by OR is not part of this interface.
   */
  public List<BooleanExpression> getExpressions();
}
