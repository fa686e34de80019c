/*
 * Defines the AVG SQL aggregate over a bean path, with an unlimited-decimal result type. It can
 * also compute the same average in Java from already fetched values.
 */
package com.elnovio.commons.system.database;

import com.elnovio.pl.metadata.datatype.PLDataTypes;

import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.type.DynamicEntityPropertyInfoReference;

import java.util.Iterator;
import java.util.List;

/**
 * A SQL function to compute the average value of groups of rows
 */
public class AvgSQLFunction extends BeanPathBasedSQLFunctionImpl implements AggregateFunction
{
  public AvgSQLFunction(IEntityPropertyInfo mainPropertyBeanPath)
  {
    super("AVG", mainPropertyBeanPath);
    // Each constructor sets this type, because an average of integers can be fractional.
    setDataTypeForValue(PLDataTypes.unlimiteddecimal());
  }

  public AvgSQLFunction(DynamicEntityPropertyInfoReference beanPath)
  {
    super("AVG", beanPath);
    setDataTypeForValue(PLDataTypes.unlimiteddecimal());
  }

  public AvgSQLFunction(String mainPropertyBeanPathName)
  {
    super("AVG", mainPropertyBeanPathName);
    setDataTypeForValue(PLDataTypes.unlimiteddecimal());
  }

  @Override
  public Object getAggregateValue(List<?> values)
  {
    return calculateAggregateValue(values);
  }

  /**
   * Sums the values as doubles and divides by the count. For example, [1, 2, 4] gives 7.0 / 3 ≈
   * 2.333. Elements must be non-null Numbers, and an empty list gives 0.0 / 0, which is NaN.
   */
  static Object calculateAggregateValue(List<?> values)
  {
    double sum = 0;
    for (Iterator iterator = values.iterator(); iterator.hasNext();)
    {
      Number value = (Number) iterator.next();
      sum += value.doubleValue();
    }
    return sum / values.size();
  }
}
