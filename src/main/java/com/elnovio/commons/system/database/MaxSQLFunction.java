/*
 * Applies MAX to a single bean path column and supplies the in-memory maximum used by both MAX
 * function classes.
 */
package com.elnovio.commons.system.database;

import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.type.DynamicEntityPropertyInfoReference;

import java.util.Collections;
import java.util.List;

public class MaxSQLFunction extends BeanPathBasedSQLFunctionImpl implements AggregateFunction
{
  public MaxSQLFunction(IEntityPropertyInfo property){
      super("MAX", property);
  }

  public MaxSQLFunction(DynamicEntityPropertyInfoReference dynamicEntityPropertyInfoReference){
      super("MAX", dynamicEntityPropertyInfoReference);
  }

  public MaxSQLFunction(String beanPath){
      super("MAX", beanPath);
  }

  public Object getAggregateValue( List<?> values )
  {
    return calculateAggregateValue( values );
  }

  /**
   * Sorts the caller's list in place with nulls first and returns the last element: [3, null, 7]
   * sorts to [null, 3, 7] and gives 7. An all-null list gives null, and an empty list throws
   * IndexOutOfBoundsException.
   */
  static Object calculateAggregateValue( List<?> values )
  {
    Collections.sort( values, ObjectValueComparator.COMPARATOR );
    return values.get( values.size() - 1 );
  }
}
