/*
 * Uses the substituted expression without enclosing it in a function name, and lets callers fix
 * the main bean path and collect bind values. Setting a main bean path makes the function count as
 * associated with a persisted path. It also makes that path the main one, overriding the base
 * class's first-path rule.
 */
package com.elnovio.commons.system.database;

import com.elnovio.pl.system.database.query.ADTValuePair;

import gw.entity.IEntityPropertyInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Used for expression-based SQL functions that have no function name of their own; the expression is used as is.
 *
 */
public class ExpressionSQLFunction extends ExpressionBasedSQLFunctionImpl
{
  /**
   * getValues returns this list as is, so values added to it go into the literal built by
   * getValueExpression.
   */
  private final List<ADTValuePair> _values = new ArrayList<ADTValuePair>();
  private QueryColumnBeanPath _mainBeanPath;

  public ExpressionSQLFunction( String expression, IEntityPropertyInfo... properties )
  {
    super( "", expression, properties );
  }

  public ExpressionSQLFunction( String expression, String... beanPaths )
  {
    super( "", expression, beanPaths );
  }

  public ExpressionSQLFunction( String expression, QueryColumnBeanPath... queryColumnBeanPaths )
  {
    super( "", expression, queryColumnBeanPaths);
  }

  public void setMainBeanPath( QueryColumnBeanPath mainBeanPath )
  {
    _mainBeanPath = mainBeanPath;

  }

  @Override
  public boolean isAssociatedWithPersistedPath() {
    return _mainBeanPath != null || super.isAssociatedWithPersistedPath();
  }

  @Override
  public QueryColumnBeanPath getMainPropertyBeanPath()
  {
    return _mainBeanPath == null ? super.getMainPropertyBeanPath() : _mainBeanPath;
  }


  public String getFullPath( String beanPath )
  {
    //Without a bean path, the expression itself is returned
    return beanPath == null ? getExpression() : beanPath;
  }

  public String wrapInFunctionName( String value )
  {
    return value;
  }

  public List<ADTValuePair> getValues()
  {
    return _values;
  }
}
