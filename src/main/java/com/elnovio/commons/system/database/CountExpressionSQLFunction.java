/*
 * Counts over a custom SQL expression built from one or more column references, and also counts
 * fetched rows in memory.
 */
package com.elnovio.commons.system.database;

import com.elnovio.pl.metadata.datatype.PLDataTypes;

import gw.datatype.IDataType;
import gw.entity.IEntityPropertyInfo;

import java.util.List;

public class CountExpressionSQLFunction extends ExpressionBasedSQLFunctionImpl implements AggregateFunction {
  public CountExpressionSQLFunction(String expression, IEntityPropertyInfo... properties) {
    super("COUNT", expression, properties);
  }
  public CountExpressionSQLFunction(String expression, String... beanPaths) {
    super("COUNT", expression, beanPaths);
  }
  public CountExpressionSQLFunction(String expression, QueryColumnBeanPath... queryColumnBeanPaths) {
    super("COUNT", expression, queryColumnBeanPaths);
  }
  /**
   * Reports integer as the column type, whatever value type was set through setDataTypeForValue.
   */
  @Override
  public IDataType getDataTypeForColumn() {
    return PLDataTypes.integer();
  }

  @Override
  public Object getAggregateValue(final List<?> values) {
    // Follows the counting rule of CountSQLFunction, so null entries are counted.
    return CountSQLFunction.calculateAggregateValue(values);
  }
}
