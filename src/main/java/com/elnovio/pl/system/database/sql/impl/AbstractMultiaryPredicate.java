/*
 * Base for predicates with one left operand and any number of right operands, all fixed at
 * construction.
 */
package com.elnovio.pl.system.database.sql.impl;

import com.elnovio.pl.system.database.sql.MultiaryPredicate;
import com.elnovio.pl.system.database.sql.ValueExpression;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
 * An abstract MultiaryPredicate.
 */
public abstract class AbstractMultiaryPredicate extends AbstractSelectQueryItem implements MultiaryPredicate {
  private ValueExpression _left;
  private List<ValueExpression> _rights;
  
  public AbstractMultiaryPredicate(ValueExpression left, ValueExpression... values) {
    _left = left;
    // Copying the varargs into a fresh ArrayList gives a resizable list, because Arrays.asList
    // alone is fixed-size and backed by the array.
    _rights = new ArrayList<ValueExpression>(Arrays.asList(values));
  }

  public ValueExpression getLeft() {
    return _left;
  }

  public List<ValueExpression> getRights() {
    return _rights;
  }
}
