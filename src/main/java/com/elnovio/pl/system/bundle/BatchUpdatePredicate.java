package com.elnovio.pl.system.bundle;

import com.google.common.collect.ImmutableList;

import gw.datatype.IDataType;

import java.util.List;

/**
 * One condition added with AND to the WHERE clause of a {@link BatchBulkUpdate}; its ? placeholders
 * take values of the given parameter types from each row.
 */
public final class BatchUpdatePredicate {
  private final String _expression;
  private final List<IDataType> _parameterTypes;

  public BatchUpdatePredicate(String expression, List<? extends IDataType> parameterTypes) {
    _expression = expression;
    _parameterTypes = ImmutableList.copyOf(parameterTypes);
  }

  public String getExpression() {
    return _expression;
  }

  public List<IDataType> getParameterTypes() {
    return _parameterTypes;
  }
}
