/*
 * Averages over a custom SQL expression built from columns given as properties, bean path strings
 * or query column paths, and also averages fetched values in memory.
 */
package com.elnovio.commons.system.database;

import com.elnovio.pl.metadata.datatype.PLDataTypes;

import gw.entity.IEntityPropertyInfo;

import java.util.List;

public class AvgExpressionSQLFunction extends ExpressionBasedSQLFunctionImpl implements AggregateFunction {
  public AvgExpressionSQLFunction(String expression, IEntityPropertyInfo... properties) {
    super("AVG", expression, properties);
    // All three constructors set unlimited decimal as the value type.
    setDataTypeForValue(PLDataTypes.unlimiteddecimal());
  }
  public AvgExpressionSQLFunction(String expression, String... beanPaths) {
    super("AVG", expression, beanPaths);
    setDataTypeForValue(PLDataTypes.unlimiteddecimal());
  }
  public AvgExpressionSQLFunction(String expression, QueryColumnBeanPath... queryColumnBeanPaths) {
    super("AVG", expression, queryColumnBeanPaths);
    setDataTypeForValue(PLDataTypes.unlimiteddecimal());
  }

  @Override
  public Object getAggregateValue(final List<?> values) {
    // Reuses the in-memory average of AvgSQLFunction, so nulls and empty lists behave the same way
    // there.
    return AvgSQLFunction.calculateAggregateValue(values);
  }
}
