/*
 * Represents a named function applied to zero or more value expressions. The name and arguments go
 * to the parent class, and accept exposes the call to visitors.
 */
package com.elnovio.pl.system.database.sql.impl;

import com.elnovio.pl.system.database.query2.ISelectQueryItemVisitor;
import com.elnovio.pl.system.database.sql.QueryFunction;
import com.elnovio.pl.system.database.sql.ValueExpression;

/**
 * Represents a simple function call within a query SQL statement
 */
public class QueryFunctionImpl extends AbstractFunction implements QueryFunction {

  public QueryFunctionImpl(String functionName, ValueExpression... valueExpressions) {
    super(functionName, valueExpressions);
  }

  @Override
  public void accept(ISelectQueryItemVisitor visitor) {
    visitor.visit(this);
  }
}
