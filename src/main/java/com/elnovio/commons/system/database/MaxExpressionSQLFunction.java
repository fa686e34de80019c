/*
 * Applies MAX around an expression over one or more columns. The matching in-memory maximum comes
 * from MaxSQLFunction's shared sorting logic.
 */
package com.elnovio.commons.system.database;

import gw.entity.IEntityPropertyInfo;

import java.util.List;

public class MaxExpressionSQLFunction extends ExpressionBasedSQLFunctionImpl implements AggregateFunction
{
  public MaxExpressionSQLFunction( String expression, IEntityPropertyInfo... properties )
  {
    super( "MAX", expression, properties );
  }

  public MaxExpressionSQLFunction( String expression, String... beanPaths )
  {
    super( "MAX", expression, beanPaths );
  }

  public MaxExpressionSQLFunction( String expression, QueryColumnBeanPath... queryColumnBeanPaths )
  {
    super( "MAX", expression, queryColumnBeanPaths);
  }

  /**
   * Sorts the caller's list in place, as MaxSQLFunction does.
   */
  public Object getAggregateValue( List<?> values )
  {
    return MaxSQLFunction.calculateAggregateValue( values );
  }
}
