/*
 * A join-side table reference holding a join type, a hint string and a join condition that grows
 * as lists of boolean expressions are appended.
 */
package com.elnovio.pl.system.database.sql.impl;

import com.elnovio.pl.system.database.sql.BooleanExpression;
import com.elnovio.pl.system.database.sql.JoinCondition;
import com.elnovio.pl.system.database.sql.JoinTableReference;
import com.elnovio.pl.system.database.sql.JoinType;
import com.elnovio.pl.system.database.sql.builder.BooleanExpressions;

import java.util.List;

/*
 * A partial implementation of JoinTableReference.
 */
public abstract class AbstractJoinTableReference extends AbstractTableReference implements JoinTableReference {
  
  private JoinType _joinType;
  private String _joinHint;
  /**
   * Null until the first appendJoinCondition call creates it.
   */
  private JoinCondition _joinCondition;
  
  public JoinType getJoinType() {
    return _joinType;
  }

  public String getJoinHint() {
    return _joinHint;
  }

  public JoinCondition getJoinCondition() {
    return _joinCondition;
  }

  public void setJoinType(JoinType joinType) {
    _joinType = joinType;
  }

  public void setJoinHint(String joinHint) {
    _joinHint = joinHint;
  }

  public void appendJoinCondition(List<BooleanExpression> joinCondition) {
    // The first call wraps the given list in a new JoinConditionImpl. Later calls pass the
    // existing condition's expression list and the new list to
    // BooleanExpressions.appendBooleanExpression instead of replacing the condition.
    if (_joinCondition == null) {
      _joinCondition = new JoinConditionImpl(joinCondition);
    } else {
      BooleanExpressions.appendBooleanExpression(_joinCondition.getExpressions(), joinCondition);
    }    
  }
}
