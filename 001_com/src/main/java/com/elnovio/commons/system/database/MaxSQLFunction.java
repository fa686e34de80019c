/*
 * MAX aggregate, computed in memory as the last value after sorting.
 */
package com.elnovio.commons.system.database;

import gw.entity.IEntityPropertyInfo;

import java.util.List;

public class MaxSQLFunction extends AggregateFunction {
  public MaxSQLFunction( IEntityPropertyInfo property )
  {
    super( "MAX", property );
  }

  public MaxSQLFunction( String beanPath ) {
    super( "MAX" );
    this.addProperty( beanPath );
  }

  /**
   * Nulls sort first, so the last element is the largest; an empty list throws.
   */
  protected Object getAggregateValueFromSortList( List values ) {
    return values.get( values.size()-1 );
  }
}
