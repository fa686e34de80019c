package com.elnovio.pl.system.bundle;

import com.google.common.collect.ImmutableList;

import gw.datatype.IDataType;
import gw.entity.IEntityPropertyInfo;

import java.util.List;

/**
 * One SET clause of a {@link BatchBulkUpdate}: the updated column is set to the SQL expression,
 * whose ? placeholders take values of the given parameter types from each row.
 */
public final class BatchUpdateClause {
  private final IEntityPropertyInfo _property;
  private final String _expression;
  private final List<IDataType> _parameterTypes;

  public BatchUpdateClause(IEntityPropertyInfo property, String expression, List<? extends IDataType> parameterTypes) {
    _property = property;
    _expression = expression;
    _parameterTypes = ImmutableList.copyOf(parameterTypes);
  }

  public IEntityPropertyInfo getProperty() {
    return _property;
  }

  public String getExpression() {
    return _expression;
  }

  public List<IDataType> getParameterTypes() {
    return _parameterTypes;
  }
}
