/*
 * SUM aggregate with forms for a single property or bean path and for an expression over several
 * properties; in memory it adds the values as doubles.
 */
package com.elnovio.commons.system.database;

import gw.entity.IEntityPropertyInfo;

import java.util.List;

/**
 * Simple summation of rows
 */
public class SumSQLFunction extends AggregateFunction
{
  /**
   * Starts with no properties, so one must be added before getSQL, whose assertion expects at
   * least one.
   */
  public SumSQLFunction()
  {
    super( "SUM" );
  }

  public SumSQLFunction( IEntityPropertyInfo property )
  {
    super( "SUM", property );
  }

  public SumSQLFunction(String expression, IEntityPropertyInfo[] properties)
  {
    super( "SUM", expression );
    for( IEntityPropertyInfo property : properties )
    {
      addProperty(property);
    }
  }

  public SumSQLFunction(String expression, QueryColumnBeanPath[] properties)
  {
    super( "SUM", expression );
    for( QueryColumnBeanPath property : properties )
    {
      addProperty(property.getFullPath());
    }
  }

  public SumSQLFunction(String beanPath) {
    super( "SUM" );
    this.addProperty( beanPath );
  }

  protected Object getAggregateValueFromSortList( List values )
  {
    double sum = 0;
    for( Object value : values )
    {
      Number number = (Number) value;
      sum += number.doubleValue();
    }
    // An empty list gives 0.0; the result is boxed as a Double.
    return sum;
  }
}
