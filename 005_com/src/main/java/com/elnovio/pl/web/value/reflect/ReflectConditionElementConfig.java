/*
 * Holds two expression handles, a condition and a value, with read-only accessors and no logic of
 * its own; either one is null unless it is assigned.
 */
package com.elnovio.pl.web.value.reflect;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.expression.IMethodHandle;

public class ReflectConditionElementConfig extends PCFElementConfig { 

  private IMethodHandle _conditionExpression;
  private IMethodHandle _valueExpression;

  public IMethodHandle getConditionExpression() {
    return _conditionExpression;
  }

  public IMethodHandle getValueExpression() {
    return _valueExpression;
  }
  
}
