package com.elnovio.commons.system.database;

import com.elnovio.pl.metadata.datatype.PLDataTypes;

import gw.entity.IEntityPropertyInfo;

import java.util.Iterator;
import java.util.List;

public class AvgSQLFunction extends AggregateFunction {

  public AvgSQLFunction( IEntityPropertyInfo property ) {
    super( "AVG", property );
    // the averaged column is cast to an unlimited decimal
    setDataTypeForColumn( PLDataTypes.unlimiteddecimal() );
  }

  public AvgSQLFunction( String beanPath ) {
    super( "AVG" );
    this.addProperty( beanPath );
    // the averaged column is cast to an unlimited decimal
    setDataTypeForColumn(PLDataTypes.unlimiteddecimal() );
  }

  /**
   * Averages in memory as doubles; an empty list gives 0/0, which is NaN rather than an exception,
   * and a null element throws when unboxed.
   */
  protected Object getAggregateValueFromSortList( List values )
  {
    double sum = 0;
    for( Iterator iterator = values.iterator(); iterator.hasNext(); )
    {
      Number number = (Number) iterator.next();
      sum += number.doubleValue();
    }
    return new Double( sum / values.size() );
  }
}
