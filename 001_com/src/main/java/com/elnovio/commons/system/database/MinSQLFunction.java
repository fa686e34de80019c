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
   * Nulls sort first but are skipped, so the first non-null value is the minimum; null only when
   * every value is null.
   */
  protected Object getAggregateValueFromSortList( List values )
  {
    for ( Object value : values )
    {
      if ( value != null )
      {
        return value;
      }
    }
    return values.get( 0 );
  }
}
