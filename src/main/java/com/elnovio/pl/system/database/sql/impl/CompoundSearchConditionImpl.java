/*
 * A concrete AND-grouping of boolean expressions. It takes the list handling and "a AND b"
 * rendering from AbstractGroupedBooleanExpressions unchanged and adds only visitor dispatch.
 */
package com.elnovio.pl.system.database.sql.impl;

import com.elnovio.pl.system.database.query2.ISelectQueryItemVisitor;
import com.elnovio.pl.system.database.sql.BooleanExpression;
import com.elnovio.pl.system.database.sql.CompoundSearchCondition;

import java.util.List;

/*
 * A grouping of a few BooleanExpressions using AND.
 */
public class CompoundSearchConditionImpl extends AbstractGroupedBooleanExpressions implements
    CompoundSearchCondition {

  public CompoundSearchConditionImpl(List<BooleanExpression> expressions) {
    super(expressions);
  }

  public void accept(ISelectQueryItemVisitor visitor) {
    visitor.visit(this);
  }
}
