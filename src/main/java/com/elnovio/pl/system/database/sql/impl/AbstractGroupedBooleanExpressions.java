/*
 * Base for groups of boolean expressions that holds the list it is given and renders the members
 * joined by AND.
 */
package com.elnovio.pl.system.database.sql.impl;

import com.google.common.base.Joiner;
import com.elnovio.pl.system.database.sql.BooleanExpression;
import com.elnovio.pl.system.database.sql.GroupedBooleanExpressions;

import java.util.List;

/*
 * An abstract grouped expression, collecting other expressions.
 */
public abstract class AbstractGroupedBooleanExpressions extends AbstractSelectQueryItem implements GroupedBooleanExpressions {

  /**
   * Stored as given, not copied, so later changes the caller makes to the list show up here.
   */
  List<BooleanExpression> _expressions;
  
  public AbstractGroupedBooleanExpressions(List<BooleanExpression> expressions) {
    _expressions = expressions;
  }
  
  public List<BooleanExpression> getExpressions() {
    return _expressions;
  }
  
  @Override
  public String toString() {
    // A null or empty list renders as an empty string; otherwise, for example, [a, b] gives "a AND
    // b".
    return getExpressions() != null && getExpressions().size() != 0 ? Joiner.on(" AND ").join(getExpressions()) : "";
  }
}
