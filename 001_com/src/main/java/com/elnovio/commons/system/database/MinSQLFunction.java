package com.elnovio.commons.system.database;

import gw.entity.IEntityPropertyInfo;

import java.util.List;

public class MinSQLFunction extends AggregateFunction {
  public MinSQLFunction( IEntityPropertyInfo property )
  {
    super( "MIN", property );
  }

  public MinSQLFunction(String beanPath)
  {
    super( "MIN" );
    this.addProperty( beanPath );
  }

  /**
   * Nulls sort first, so any null in the list is returned as the minimum.
   */
  protected Object getAggregateValueFromSortList( List values )
  {
    return values.get( 0 );
  }
}
