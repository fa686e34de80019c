/*
 * Lets a query function serve as a boolean expression by holding it unchanged and printing it
 * through the function's own toString.
 */
package com.elnovio.pl.system.database.sql.impl;

import com.elnovio.pl.system.database.query2.ISelectQueryItemVisitor;
import com.elnovio.pl.system.database.sql.BooleanFunction;
import com.elnovio.pl.system.database.sql.QueryFunction;

/*
 * An implementation of a BooleanFunction. It wraps a QueryFunction producing a Boolean value.
 */
public class BooleanFunctionImpl extends AbstractSelectQueryItem implements BooleanFunction {
  private final QueryFunction _queryFunction;

  public BooleanFunctionImpl(QueryFunction queryFunction) {
    _queryFunction = queryFunction;
  }
    
  public QueryFunction getQueryFunction() {
    return _queryFunction;
  }
 
  @Override
  public String toString() {
    // Nothing checks for null, so an instance built with a null function throws
    // NullPointerException here.
    return getQueryFunction().toString();
  }
    
  public void accept(ISelectQueryItemVisitor visitor) {
    visitor.visit(this);
  }
}
