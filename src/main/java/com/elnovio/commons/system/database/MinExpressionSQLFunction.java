/*
 * Applies MIN around an expression over one or more columns. The matching in-memory minimum is
 * computed by MinSQLFunction's shared logic.
 */
package com.elnovio.commons.system.database;

import gw.entity.IEntityPropertyInfo;

import java.util.List;

public class MinExpressionSQLFunction extends ExpressionBasedSQLFunctionImpl implements AggregateFunction
{
  public MinExpressionSQLFunction( String expression, IEntityPropertyInfo... properties )
  {
    super( "MIN", expression, properties );
  }

  public MinExpressionSQLFunction( String expression, String... beanPaths )
  {
    super( "MIN", expression, beanPaths );
  }

  public MinExpressionSQLFunction( String expression, QueryColumnBeanPath... queryColumnBeanPaths )
  {
    super( "MIN", expression, queryColumnBeanPaths);
  }

  /**
   * Reorders the caller's list in place, because the shared MinSQLFunction logic sorts it before
   * scanning.
   */
  public Object getAggregateValue( List<?> values )
  {
    return MinSQLFunction.calculateAggregateValue( values );
  }
}
