/*
 * Base for SQL aggregates that can also be computed in memory: getAggregateValue sorts the values
 * and hands the sorted list to the subclass hook, while getSQL renders the SQL form through
 * SQLFunction.
 */
package com.elnovio.commons.system.database;

import gw.entity.IEntityPropertyInfo;

import java.util.Collections;
import java.util.List;

// A base grouping function that is a function that aggregates the results of a list
public abstract class AggregateFunction extends SQLFunction
{
  protected AggregateFunction( String functionName, IEntityPropertyInfo property )
  {
    super( functionName );
    this.addProperty( property );
  }
  protected AggregateFunction( String functionName )
  {
    super( functionName );
  }

  protected AggregateFunction( String functionName, String expression )
  {
    super( functionName, expression );
  }

  /**
   * Sorts the caller's list in place with nulls first, so subclasses can pick results by position.
   */
  public Object getAggregateValue( List values )
  {
    Collections.sort( values, ObjectValueComparator.COMPARATOR );
    return getAggregateValueFromSortList( values );
  }

  public boolean isAggregate() {
    return true;
  }

  protected abstract Object getAggregateValueFromSortList( List values );

  public String getSQL(SQLColumnConverter converter, boolean useAlias){
    // Checked only when Java assertions are enabled.
    assert _properties.size() > 0 : "At least on property must be specified for the sql function " + this.getFunctionName();
    return super.getSQL( converter, useAlias );
  }
}
