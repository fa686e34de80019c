/*
 * Base for function-call nodes. It keeps a name and an ordered argument list, and toString renders
 * them as name(arg, arg).
 */
package com.elnovio.pl.system.database.sql.impl;

import com.elnovio.pl.system.database.sql.ValueExpression;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
 * An abstract function call: a name and its arguments, in order.
 */
public abstract class AbstractFunction extends AbstractSelectQueryItem {
  private String _name;
  private List<ValueExpression> _parameters;

  public AbstractFunction(String functionName, ValueExpression... valueExpressions) {
    _name = functionName;
    // The array view from Arrays.asList is copied into an ArrayList. This makes the list returned
    // by getParameters resizable and separate from the varargs array.
    _parameters = new ArrayList<ValueExpression>(Arrays.asList(valueExpressions));
  }

  public String getName() {
    return _name;
  }

  /**
   * Returns the live list, so changes made by callers show up in toString.
   */
  public List<ValueExpression> getParameters() {
    return _parameters;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder(_name).append("(");
    for (int i = 0; i < _parameters.size(); i++) {
      // For arguments a and b this builds "NAME(a, b)", and with no arguments "NAME()". Each
      // argument is written with its own toString.
      sb.append(i == 0 ? "" : ", ").append(_parameters.get(i));
    }
    return sb.append(")").toString();
  }
}
