/*
 * A constant-false boolean expression printed as "0=1", a comparison SQL evaluates as false, and
 * dispatched to the visitor's overload for this class.
 */
package com.elnovio.pl.system.database.sql.impl;

import com.elnovio.pl.system.database.query2.ISelectQueryItemVisitor;
import com.elnovio.pl.system.database.sql.BooleanExpression;

/*
 * An expression in the WHERE-clause which is always false. 0=1
 */
public class BooleanExpressionFalse extends AbstractSelectQueryItem implements BooleanExpression {
  @Override
  public String toString() {
    return "0=1";
  }    
  
  public void accept(ISelectQueryItemVisitor visitor) {
    visitor.visit(this);
  }    
}
