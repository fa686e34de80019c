/*
 * Builds an SQL COUNT over one column path and counts fetched values in memory by list length.
 */
package com.elnovio.commons.system.database;

import com.elnovio.pl.metadata.datatype.PLDataTypes;

import gw.datatype.IDataType;
import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.type.DynamicEntityPropertyInfoReference;

import java.util.List;

public class CountSQLFunction extends BeanPathBasedSQLFunctionImpl implements AggregateFunction {
  public CountSQLFunction(IEntityPropertyInfo property) {
    super("COUNT", property);
  }
  public CountSQLFunction(final DynamicEntityPropertyInfoReference dynamicEntityPropertyInfoReference) {
    super("COUNT", dynamicEntityPropertyInfoReference);
  }
  public CountSQLFunction(String beanPath) {
    super("COUNT", beanPath);
  }

  @Override
  public IDataType getDataTypeForColumn() {
    // Always integer. No constructor here sets a value type, so the generated SQL puts no CAST
    // around the column.
    return PLDataTypes.integer();
  }

  @Override
  public Object getAggregateValue(final List<?> values) {
    return calculateAggregateValue(values);
  }

  /**
   * Calculate COUNT by returning the size of the data list.  Nulls are <b>included</b>
   * in calculating the count.
   */
  static Object calculateAggregateValue(final List<?> values) {
    // Returns an Integer. A list of a, null and b gives 3, and an empty list gives 0.
    return values.size();
  }
}
