package com.elnovio.commons.system.database;

import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.type.DynamicEntityPropertyInfoReference;

import java.util.Collections;
import java.util.List;

public class MinSQLFunction extends BeanPathBasedSQLFunctionImpl implements AggregateFunction
{
  public MinSQLFunction(IEntityPropertyInfo property){
      super("MIN", property);
  }

  public MinSQLFunction(DynamicEntityPropertyInfoReference dynamicEntityPropertyInfoReference){
      super("MIN", dynamicEntityPropertyInfoReference);
  }

  public MinSQLFunction(String beanPath){
      super("MIN", beanPath);
  }

  public Object getAggregateValue( List<?> values )
  {
    return calculateAggregateValue( values );
  }

  /**
   * Sorts the caller's list in place and returns the first non-null element, or null if all are
   * null. Nulls sort first but are skipped, so [3, null, 7] gives 3. An empty list throws
   * IndexOutOfBoundsException.
   */
  static Object calculateAggregateValue( List<?> values )
  {
    Collections.sort( values, ObjectValueComparator.COMPARATOR );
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
