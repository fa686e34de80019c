/*
 * A constant-true boolean expression printed as "1=1", a comparison SQL evaluates as true, and
 * dispatched to the visitor's overload for this class.
 */
package com.elnovio.pl.system.database.sql.impl;

import com.elnovio.pl.system.database.query2.ISelectQueryItemVisitor;
import com.elnovio.pl.system.database.sql.BooleanExpression;

/*
 * An expression in the WHERE-clause which is always true. 1=1
 */
public class BooleanExpressionTrue extends AbstractSelectQueryItem implements BooleanExpression {

  @Override
  public String toString() {
    return "1=1";
  }    

  public void accept(ISelectQueryItemVisitor visitor) {
    visitor.visit(this);
  }      
}
