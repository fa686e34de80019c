/*
 * Builds an SQL AVG over one column path and also averages fetched values in memory. Each
 * constructor sets unlimited decimal as the value type, so the generated SQL casts the column
 * before averaging.
 */
package com.elnovio.commons.system.database;

import com.elnovio.pl.metadata.datatype.PLDataTypes;

import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.type.DynamicEntityPropertyInfoReference;

import java.util.List;

public class AvgSQLFunction extends BeanPathBasedSQLFunctionImpl implements AggregateFunction {
  public AvgSQLFunction(IEntityPropertyInfo property) {
    super("AVG", property);
    setDataTypeForValue(PLDataTypes.unlimiteddecimal());
  }

  public AvgSQLFunction(final DynamicEntityPropertyInfoReference dynamicEntityPropertyInfoReference) {
    super("AVG", dynamicEntityPropertyInfoReference);
    setDataTypeForValue(PLDataTypes.unlimiteddecimal());
  }

  public AvgSQLFunction(String beanPath) {
    super("AVG", beanPath);
    setDataTypeForValue(PLDataTypes.unlimiteddecimal());
  }

  @Override
  public Object getAggregateValue( final List<?> values )
  {
    return calculateAggregateValue( values );
  }

  /**
   * Calculate the average value of the given numbers.
   * The list must not contain nulls.
   */
  static Object calculateAggregateValue(final List<?> values) {
    // Sums as double, then divides by the list size. Values 1, 2 and 4 give 7.0 / 3, about 2.33.
    // An empty list gives 0.0 / 0, which is NaN, and a non-Number element throws
    // ClassCastException.
    double sum = 0;
    for (Object v : values) {
      Number number = (Number) v;
      sum += number.doubleValue();
    }
    return new Double( sum / values.size() );
  }
}
